/*
 * Lets a Kotlin predicate act as a project view filter for file system items.
 */
package org.jetbrains.plugins.grails.projectView.nodes

import com.intellij.ide.projectView.impl.nodes.PsiFileSystemItemFilter
import com.intellij.psi.PsiFileSystemItem

internal class GrailsPsiDirectoryNodeFilter(private val function: (PsiFileSystemItem) -> Boolean) : PsiFileSystemItemFilter {
  /**
   * The predicate alone decides visibility.
   */
  override fun shouldShow(item: PsiFileSystemItem): Boolean = function(item)
}

/*
 * Adapts a Kotlin predicate into a project view filter over file system items.
 */
package org.jetbrains.plugins.grails.projectView.nodes

import com.intellij.ide.projectView.impl.nodes.PsiFileSystemItemFilter
import com.intellij.psi.PsiFileSystemItem

internal class OtherGrailsAppSourcesNodeFilter(private val function: (PsiFileSystemItem) -> Boolean) : PsiFileSystemItemFilter {
  /**
   * An item is shown only when the predicate returns true for it.
   */
  override fun shouldShow(item: PsiFileSystemItem): Boolean = function(item)
}

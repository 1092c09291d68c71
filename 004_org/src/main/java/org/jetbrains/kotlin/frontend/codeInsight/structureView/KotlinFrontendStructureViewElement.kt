/*
 * Wraps a PSI element as a structure-view tree node whose value is the element itself. Its
 * children are built recursively from getStructureViewChildren.
 */
package org.jetbrains.kotlin.frontend.codeInsight.structureView

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ItemPresentation
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.structureView.getStructureViewChildren

class KotlinFrontendStructureViewElement(private val element: PsiElement) : StructureViewTreeElement {
  override fun getValue(): Any = element

  override fun getPresentation(): ItemPresentation {
    TODO("Should not be called: structure view should be used for context info, prev/next actions only")
  }

  /**
   * Each child PSI element is wrapped in a new instance, so the whole subtree uses this class.
   */
  override fun getChildren(): Array<TreeElement> =
    getStructureViewChildren(element) { KotlinFrontendStructureViewElement(it) }.toTypedArray()
}

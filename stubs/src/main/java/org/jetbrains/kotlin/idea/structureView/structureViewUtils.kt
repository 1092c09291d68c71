// Stand-in for the Kotlin plug-in's structure view helpers: declarations are the nodes of the view.
package org.jetbrains.kotlin.idea.structureView

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtDeclaration

fun PsiElement.isStructureViewNode(): Boolean = this is KtDeclaration

/** The children of [element] that are nodes of the view, in source order, each made by [factory]. */
fun <T> getStructureViewChildren(element: PsiElement, factory: (PsiElement) -> T): List<T> =
  element.children.filter { it.isStructureViewNode() }.map(factory)

// Stand-in for the Kotlin plug-in's PSI: a file, its declarations and other elements, as a plain tree.
package org.jetbrains.kotlin.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.kotlin.idea.KotlinFileType

open class KtElement(private val text: String) : PsiElement {
  private var parent: PsiElement? = null
  private val children = mutableListOf<PsiElement>()

  fun <T : KtElement> add(child: T): T {
    child.parent = this
    children += child
    return child
  }

  override fun getParent() = parent

  override fun getChildren(): Array<PsiElement> = children.toTypedArray()

  override fun getText() = text

  override fun toString() = text
}

/** A class, interface, object, function or property, by its keyword and name. */
class KtDeclaration(val keyword: String, val name: String) : KtElement("$keyword $name")

class KtFile(private val name: String) : KtElement(name), PsiFile {
  override fun getName() = name

  override fun getFileType() = KotlinFileType
}

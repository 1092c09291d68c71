// Stand-in for the Kotlin plug-in's PSI: a file, its declarations and other elements, as a plain tree.
package org.jetbrains.kotlin.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.kotlin.idea.KotlinFileType

open class KtElement(private val text: String) : PsiElement {
  private val children = mutableListOf<PsiElement>()

  fun <T : KtElement> add(child: T): T {
    children += child
    return child
  }

  override fun getChildren(): Array<PsiElement> = children.toTypedArray()

  override fun toString() = text
}

/** A class, interface, object, function or property, by its keyword and name. */
class KtDeclaration(keyword: String, name: String) : KtElement("$keyword $name")

class KtFile(private val name: String) : KtElement(name), PsiFile {
  override fun getName() = name

  override fun getFileType() = KotlinFileType
}

/*
 * Supplies a structure view for Kotlin files, with a tree rooted at the file itself wrapped in
 * KotlinFrontendStructureViewElement. The model decides which elements are suitable through
 * isStructureViewNode. A fresh model is built each time createStructureViewModel is called, and
 * the editor passed to it may be null.
 */
package org.jetbrains.kotlin.frontend.codeInsight.structureView

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewModelBase
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.idea.structureView.isStructureViewNode

class KotlinFrontendStructureViewFactory : PsiStructureViewFactory {
    override fun getStructureViewBuilder(psiFile: PsiFile) : StructureViewBuilder? {
        // Returns null for non-Kotlin files, so this factory offers them no builder.
        if(psiFile.fileType !is KotlinFileType) return null
        return object : TreeBasedStructureViewBuilder() {
            override fun createStructureViewModel(editor: Editor?): StructureViewModel {
                val rootElement = KotlinFrontendStructureViewElement(psiFile)
                return object : StructureViewModelBase(psiFile, editor, rootElement), StructureViewModel.ElementInfoProvider {
                    override fun isAlwaysShowsPlus(element: StructureViewTreeElement): Boolean = false

                    override fun isAlwaysLeaf(element: StructureViewTreeElement): Boolean = false

                    // Only PSI elements that isStructureViewNode accepts count as suitable.
                    // isAlwaysShowsPlus and isAlwaysLeaf return false for every element.
                    override fun isSuitable(element: PsiElement): Boolean = element.isStructureViewNode()
                }
            }
        }
    }
}

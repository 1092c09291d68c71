/*
 * Covers the Kotlin frontend editor pieces: the action-call strategy set, the frontend-first and
 * comment customizations, the target-element evaluator and the structure view. flag() sets the
 * registry value kotlin.frontend.speculative.actions.enabled, and the customizations answer from
 * that flag together with the file type passed in. The structure view test builds a small PSI tree
 * of a file and its declarations. It then renders the view model's root recursively into a
 * bracketed string and checks its suitability rules.
 */
package org.jetbrains.kotlin.frontend

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewModelBase
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdclient.actions.ActionCallStrategy
import org.jetbrains.kotlin.frontend.codeInsight.editorActions.KotlinActionHandlerStrategyCustomizer
import org.jetbrains.kotlin.frontend.codeInsight.editorActions.KotlinFrontendFirstActionCustomization
import org.jetbrains.kotlin.frontend.codeInsight.editorActions.comment.KotlinCommentActionCustomization
import org.jetbrains.kotlin.frontend.codeInsight.search.KotlinFrontendTargetElementEvaluator
import org.jetbrains.kotlin.frontend.codeInsight.structureView.KotlinFrontendStructureViewFactory
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFile
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class KotlinFrontendTest {
  private val dc = DataContext.EMPTY_CONTEXT
  /**
   * A non-Kotlin file type, used to show that only KotlinFileType is accepted.
   */
  private val java = object : FileType {
    override fun getName() = "JAVA"
    override fun getDefaultExtension() = "java"
  }

  /**
   * Each test sets the flag explicitly before any assertion whose answer depends on it.
   */
  private fun flag(on: Boolean) = Registry.get("kotlin.frontend.speculative.actions.enabled").setValue(on)

  @Test
  fun `the strategy set exists only with the flag on`() {
    flag(false)
    // With the flag off, no strategy set is returned for an action id.
    assertNull(KotlinActionHandlerStrategyCustomizer().getCallStrategyInfo("EditorSelectWord", object : Editor {}, null, dc, null))
    flag(true)
    // With the flag on, a set comes back even for the unknown id "x" and a Java file type, and the
    // set still names the Kotlin file type.
    val set = KotlinActionHandlerStrategyCustomizer().getCallStrategyInfo("x", object : Editor {}, null, dc, java)!!
    assertEquals(KotlinFileType, set.fileType)
    assertEquals(ActionCallStrategyKind.FrontendFirst, set.defaultStrategy)
    // The exact number of action ids is pinned, so adding or removing one from the set breaks this
    // assertion.
    assertEquals(15, set.actionIds.size)
  }

  @Test
  fun `frontend-first customization needs the flag and a Kotlin file`() {
    val customization = KotlinFrontendFirstActionCustomization()
    // The strategy takes no file type and is asked here before this test changes the flag.
    assertEquals(ActionCallStrategy.FrontendFirst, customization.getActionCallStrategy(dc, "any"))
    flag(true)
    // With the flag on, only the Kotlin type is available; Java and a null type are not.
    assertEquals(listOf(true, false, false), listOf(KotlinFileType, java, null).map { customization.isAvailable(dc, it) })
    flag(false)
    assertFalse(customization.isAvailable(dc, KotlinFileType))
  }

  @Test
  fun `comment customization needs the flag and a Kotlin file`() {
    val customization = KotlinCommentActionCustomization()
    flag(true)
    assertEquals(listOf(true, false), listOf(KotlinFileType, java).map { customization.isAvailable(dc, it) })
    flag(false)
    assertFalse(customization.isAvailable(dc, KotlinFileType))
  }

  @Test
  fun `no named parent is acceptable`() {
    // The evaluator rejects a plain element as a named parent.
    assertFalse(KotlinFrontendTargetElementEvaluator().isAcceptableNamedParent(KtElement("foo")))
  }

  @Test
  fun `the structure view holds the declarations, nested`() {
    val file = KtFile("Main.kt")
    val foo = file.add(KtDeclaration("class", "Foo"))
    foo.add(KtDeclaration("fun", "bar"))
    val space = file.add(KtElement(" "))
    val model = (KotlinFrontendStructureViewFactory().getStructureViewBuilder(file) as TreeBasedStructureViewBuilder).createStructureViewModel(null)
    // Prints each element's value followed by its children in brackets, so a leaf prints as
    // "value[]".
    fun tree(e: StructureViewTreeElement): String = "${e.value}" + e.children.joinToString("", "[", "]") { tree(it as StructureViewTreeElement) }
    // The whitespace element added to the file does not show up: only declarations appear, each
    // nested under its parent.
    assertEquals("Main.kt[class Foo[fun bar[]]]", tree(model.root))
    assertSame(file, model.root.value)
    assertTrue((model as StructureViewModelBase).isSuitable(foo))
    assertFalse(model.isSuitable(space))
    assertFalse((model as StructureViewModel.ElementInfoProvider).isAlwaysLeaf(model.root))
    // The root's presentation is not implemented, so reading it throws.
    assertThrows(NotImplementedError::class.java) { model.root.presentation }
    val javaFile = object : KtElement("A.java"), PsiFile {
      override fun getName() = "A.java"
      override fun getFileType() = java
    }
    // A PSI file whose file type is Java gets no structure view builder.
    assertNull(KotlinFrontendStructureViewFactory().getStructureViewBuilder(javaFile))
  }
}

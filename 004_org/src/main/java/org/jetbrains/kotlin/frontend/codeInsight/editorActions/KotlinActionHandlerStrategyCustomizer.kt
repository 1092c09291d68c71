/*
 * Tells the editor-action framework which Kotlin editor actions get a call strategy, and does so
 * only while the registry key kotlin.frontend.speculative.actions.enabled is on. When the key is
 * off, the method returns null and supplies no strategy info.
 */
package org.jetbrains.kotlin.frontend.codeInsight.editorActions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdclient.editorActions.cwm.ActionCallStrategyInfoSet
import com.jetbrains.rdclient.editorActions.cwm.BaseFrontendEditorActionHandlerStrategyCustomizer
import org.jetbrains.kotlin.idea.KotlinFileType

class KotlinActionHandlerStrategyCustomizer : BaseFrontendEditorActionHandlerStrategyCustomizer() {
  override fun getCallStrategyInfo(
    actionId: String,
    editor: Editor,
    caret: Caret?,
    dataContext: DataContext,
    fileType: FileType?
  ): ActionCallStrategyInfoSet? {
    // The registry key is read on each call. None of the parameters affect the result, so every
    // call made while the key is on builds the same set.
    if (!Registry.`is`("kotlin.frontend.speculative.actions.enabled")) return null
    // Pairs KotlinFileType with FrontendFirst as the default strategy for the fifteen listed
    // action IDs, which cover word selection, statement completion, brace matching, line,
    // statement and element moves, line joining and code-block navigation.
    return ActionCallStrategyInfoSet(
      KotlinFileType, defaultStrategy = ActionCallStrategyKind.FrontendFirst, actionIds = arrayOf(
      "EditorSelectWord",
      "EditorUnSelectWord",
      "EditorCompleteStatement",
      "EditorMatchBrace",
      "MoveLineUp",
      "MoveLineDown",
      "MoveStatementUp",
      "MoveStatementDown",
      "MoveElementLeft",
      "MoveElementRight",
      "EditorJoinLines",
      "EditorCodeBlockStart",
      "EditorCodeBlockEnd",
      "EditorCodeBlockStartWithSelection",
      "EditorCodeBlockEndWithSelection"
    )
    )
  }
}

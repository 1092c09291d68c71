// Stand-in for the thin client's extension choosing how editor actions are called.
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType

abstract class BaseFrontendEditorActionHandlerStrategyCustomizer {
  abstract fun getCallStrategyInfo(actionId: String, editor: Editor, caret: Caret?, dataContext: DataContext, fileType: FileType?): ActionCallStrategyInfoSet?
}

// Stand-in for the thin client's call strategy of a set of editor actions in files of one type.
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.rd.ide.model.ActionCallStrategyKind

class ActionCallStrategyInfoSet(val fileType: FileType, val defaultStrategy: ActionCallStrategyKind, val actionIds: Array<String>) {
  override fun toString() = "${fileType.name}: $defaultStrategy for ${actionIds.joinToString()}"
}

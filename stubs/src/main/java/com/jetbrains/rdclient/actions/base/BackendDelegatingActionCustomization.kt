// Stand-in for the thin client's customization of actions delegated to the backend, for some file types.
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileTypes.FileType
import com.jetbrains.rdclient.actions.ActionCallStrategy

abstract class BackendDelegatingActionCustomization {
  abstract fun getFileTypes(): Set<FileType?>

  abstract fun getActionCallStrategy(dataContext: DataContext, frontendActionId: String): ActionCallStrategy

  open fun isAvailable(dataContext: DataContext, fileType: FileType?): Boolean = fileType != null && fileType in getFileTypes()
}

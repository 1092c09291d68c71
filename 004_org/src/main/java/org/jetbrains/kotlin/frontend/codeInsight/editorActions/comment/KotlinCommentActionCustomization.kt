/*
 * Turns on the speculative action-call customization inherited from its base class for Kotlin
 * files only. It is available only when the registry key
 * kotlin.frontend.speculative.actions.enabled is on and the base class also reports availability.
 */
package org.jetbrains.kotlin.frontend.codeInsight.editorActions.comment

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdclient.actions.base.FrontendSpeculativeActionCallStrategyCustomization
import org.jetbrains.kotlin.idea.KotlinFileType

class KotlinCommentActionCustomization : FrontendSpeculativeActionCallStrategyCustomization() {
  override fun getFileTypes(): Set<FileType?> = setOf(KotlinFileType)

  override fun isAvailable(dataContext: DataContext, fileType: FileType?): Boolean =
    Registry.`is`("kotlin.frontend.speculative.actions.enabled") && super.isAvailable(dataContext, fileType)
}

/*
 * Applies the FrontendFirst action call strategy to Kotlin files for the actions its
 * BackendDelegatingActionCustomization base handles. It is gated by the same registry key as the
 * other Kotlin editor-action customizers.
 */
package org.jetbrains.kotlin.frontend.codeInsight.editorActions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdclient.actions.ActionCallStrategy
import com.jetbrains.rdclient.actions.base.BackendDelegatingActionCustomization
import org.jetbrains.kotlin.idea.KotlinFileType

internal class KotlinFrontendFirstActionCustomization : BackendDelegatingActionCustomization() {
  override fun getFileTypes(): Set<FileType?> = setOf(KotlinFileType)

  /**
   * Returns FrontendFirst for every action ID and data context, because both arguments are
   * ignored.
   */
  override fun getActionCallStrategy(dataContext: DataContext, frontendActionId: String) = ActionCallStrategy.FrontendFirst

  /**
   * The check short-circuits: when the registry key is off, the base availability check never
   * runs.
   */
  override fun isAvailable(dataContext: DataContext, fileType: FileType?) = Registry.`is`("kotlin.frontend.speculative.actions.enabled") && super.isAvailable(dataContext,
                                                                                                                                                             fileType)
}

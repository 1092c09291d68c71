/*
 * Opens the package checker tool window for the current project. The action is enabled only when
 * an editor is in context, a project exists and that project's PackageChecker reports itself
 * enabled.
 */
package org.jetbrains.security.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import org.jetbrains.security.service.PackageChecker
import org.jetbrains.security.toolwindow.controller.PackageCheckerViewService

class AnalyzeVulnerableDependencies : AnAction() {

    override fun actionPerformed(e: AnActionEvent) {
        // Without a project there is no tool window to show, so the action silently does nothing.
        val project =
            e.project ?: return
        PackageCheckerViewService.getInstance(project).showToolWindow()
    }

    override fun getActionUpdateThread(): ActionUpdateThread =
        ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val project = e.project
        val presentation = e.presentation
        presentation.isEnabled = e.getData(CommonDataKeys.EDITOR) != null && project != null && PackageChecker.getInstance(project).isEnabled()
    }
}

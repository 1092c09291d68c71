/*
 * An action that refreshes the project's dependency model service, then has the dependency view
 * holder update its vulnerability display.
 */
package org.jetbrains.security.toolwindow.tree.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import org.jetbrains.security.model.impl.ProjectDependenciesModelImpl
import org.jetbrains.security.toolwindow.tree.DEPENDENCY_VIEW_HOLDER

class RefreshAction : AnAction("Refresh", "Collect dependencies and recheck", AllIcons.Actions.Refresh) {
    override fun actionPerformed(e: AnActionEvent) {
        // Without a project in the event nothing happens, so the view update is skipped as well.
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        project.service<ProjectDependenciesModelImpl>().refresh()
        // The holder is optional: when the event's context lacks it, only the model refresh runs.
        e.getData(DEPENDENCY_VIEW_HOLDER)?.vulnerabilityUpdate()
    }
}

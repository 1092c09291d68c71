/*
 * A toolbar toggle that stores its checked state in the showSafeCheckbox flow of the view holder
 * taken from the action's data context, then asks that holder to run vulnerabilityUpdate.
 */
package org.jetbrains.security.toolwindow.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import kotlinx.coroutines.flow.update
import org.jetbrains.security.toolwindow.tree.DEPENDENCY_VIEW_HOLDER

class OnlyVulnerableToggleAction : ToggleAction() {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
    override fun isSelected(e: AnActionEvent): Boolean {
        val dependencyTreeHolder = e.getData(DEPENDENCY_VIEW_HOLDER) ?: return false
        return dependencyTreeHolder.showSafeCheckbox.value
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val projectDependencyView = e.getData(DEPENDENCY_VIEW_HOLDER) ?: return
        // The flow is written before vulnerabilityUpdate is called, so the holder already holds
        // the new value when that call runs.
        projectDependencyView.showSafeCheckbox.update { state }
        projectDependencyView.vulnerabilityUpdate()
    }
}

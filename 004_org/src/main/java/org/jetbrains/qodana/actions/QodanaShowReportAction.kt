/*
 * A toggle action bound to one report GUID. It shows as selected while the project's reports
 * service highlights that report. Switching it on highlights this report, and switching it off
 * clears the highlight. Either change restarts the code analyzer so open editors re-highlight.
 */
package org.jetbrains.qodana.actions

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.util.NlsActions
import org.jetbrains.qodana.report.QodanaReportsService

class QodanaShowReportAction(@NlsActions.ActionText text: String, internal val reportGuid: String) :
    DumbAwareToggleAction(text) {

    override fun isSelected(e: AnActionEvent): Boolean {
        val project = e.project ?: return false
        val reportService = project.getService(QodanaReportsService::class.java)
        return reportGuid == reportService.highlightedReportDescriptor?.reportGuid
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val project = e.project ?: return
        val service = project.getService(QodanaReportsService::class.java) ?: return
        // Switching off only acts when this action's report is the highlighted one, so deselecting
        // some other report leaves the current highlight alone.
        if (!state && reportGuid == service.highlightedReportDescriptor?.reportGuid) {
            service.setReportToHighlight(null)
            DaemonCodeAnalyzer.getInstance(project).restart()
        } else if (state) {
            service.setReportToHighlight(reportGuid)
            DaemonCodeAnalyzer.getInstance(project).restart()
        }
    }
}

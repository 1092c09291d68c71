package example

import com.google.gson.GsonBuilder
import com.intellij.analysis.problemsView.ProblemsCollector
import com.intellij.analysis.problemsView.toolWindow.ProblemsView
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentFactory
import javax.swing.JPanel
import org.jetbrains.qodana.actions.QodanaShowReportAction
import org.jetbrains.qodana.jvm.java.JvmGlobalTaintOutputConsumer
import org.jetbrains.qodana.report.FileReportDescriptor
import org.jetbrains.qodana.report.QodanaReportsService
import org.jetbrains.qodana.staticAnalysis.inspections.runner.globalOutput.GlobalFlowOutputConsumer.FlowProblem
import org.jetbrains.qodana.staticAnalysis.inspections.runner.globalOutput.GlobalFlowOutputConsumer.FlowStep
import java.nio.file.Path
import javax.swing.SwingUtilities

/** A project in folder `args[0]` with the reports `args[1..]` as g1, g2, ..., and the problems tool window. */
private class QodanaHost(args: List<String>) {
  val project = ProjectImpl("qodana", Path.of(args[0]).toAbsolutePath().toString())
  val service = project.service<QodanaReportsService>()
  private val collector = project.service<ProblemsCollector>()
  val toolWindow = ToolWindow("Problems View").also {
    for (tab in listOf("File", "Qodana")) it.contentManager.addContent(ContentFactory.getInstance().createContent(JPanel(), tab, false))
    project.putUserData(ProblemsView.TOOL_WINDOW, it)
  }
  val reports = args.drop(1).mapIndexed { i, path ->
    FileReportDescriptor(Path.of(path).toAbsolutePath(), "g${i + 1}", Path.of(path).fileName.toString(), project)
  }
  private var seen = 0

  /** Runs a step as the host would, then prints what reached the problems view and what is highlighted. */
  fun step(title: String, action: () -> Any?) {
    val result = action()
    SwingUtilities.invokeAndWait {}
    println("$title${if (result is Unit) "" else " -> $result"}")
    collector.events.drop(seen).forEach { (kind, problem) -> println("  $kind: $problem") }
    seen = collector.events.size
    val highlighted = service.highlightedReportDescriptor
    println("  highlighted: ${highlighted?.let { "${it.reportGuid} (${it.reportName}), ${it.problems.size} problems" } ?: "none"}")
  }
}

val qodanaJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // qodana-reports PROJECT_DIR REPORT.sarif...: adds the reports, highlights the first, then an unknown id, removes the first
  "qodana-reports" to { args ->
    val host = QodanaHost(args)
    host.reports.drop(1).forEach { host.service.addReport(it) }
    host.step("add and highlight g1") { host.service.addReportAndHighlight(host.reports[0]) }
    println("  tool window active: ${host.toolWindow.isActive}, tab: ${host.toolWindow.contentManager.selectedContent?.displayName}")
    host.step("highlight g1 again") { host.service.setReportToHighlight("g1") }
    host.step("highlight unknown id x") { host.service.setReportToHighlight("x") }
    host.step("highlight g1, remove g1") { host.service.setReportToHighlight("g1"); host.service.removeReport("g1") }
    println("reports: ${host.service.getReports().joinToString { "${it.reportGuid} (${it.reportName})" }}")
  },
  // qodana-present PROJECT_DIR REPORT.sarif: marks each problem of the report not present, then present again
  "qodana-present" to { args ->
    val host = QodanaHost(args)
    host.step("add and highlight g1") { host.service.addReportAndHighlight(host.reports[0]) }
    val problems = host.service.highlightedReportDescriptor?.problems.orEmpty()
    for (present in listOf(false, true)) {
      host.step("set present=$present") { host.service.setProblemsPresentStatus(problems, present) }
      problems.forEach { println("  ${it.ruleId} ${it.relativePathToFile}:${it.startLine} present=${host.service.isProblemPresent(it)}") }
    }
  },
  // qodana-state PROJECT_DIR REPORT.sarif...: the saved report list, and what a new service loads back from it
  "qodana-state" to { args ->
    val host = QodanaHost(args)
    host.reports.forEach { host.service.addReport(it) }
    host.service.setReportToHighlight("g1")
    val state = host.service.state
    state.descriptions.forEach { println("saved: guid=${it.reportGuid} id=${it.reportId} path=${it.path}") }
    val loaded = QodanaReportsService(host.project).apply { loadState(state) }
    loaded.getReports().forEach { println("loaded: ${it.reportGuid} (${it.reportName}) available=${it.isReportAvailable}") }
    println("loaded highlight: ${loaded.highlightedReportDescriptor?.reportGuid ?: "none"}")
  },
  // qodana-toggle PROJECT_DIR REPORT.sarif...: performs each report's "show report" action in turn, then the last one again
  "qodana-toggle" to { args ->
    val host = QodanaHost(args)
    host.reports.forEach { host.service.addReport(it) }
    val actions = host.reports.map { QodanaShowReportAction(it.reportName, it.reportGuid) }
    val event = AnActionEvent(host.project)
    for (action in actions + actions.last()) {
      host.step("perform ${action.templateText}") { action.actionPerformed(event) }
      println("  selected: ${actions.joinToString { "${it.reportGuid}=${it.isSelected(event)}" }}, without project: ${action.isSelected(AnActionEvent(null))}")
      println("  daemon restarts: ${DaemonCodeAnalyzer.getInstance(host.project).restartCount}")
    }
  },
  // qodana-taint-output INSPECTION MESSAGE PATH:LINE:COLUMN:STEP...: the SARIF results of one flow problem, source to sink
  "qodana-taint-output" to { args ->
    val consumer = JvmGlobalTaintOutputConsumer()
    println("inspection: ${consumer.inspectionName}")
    val steps = args.drop(2).map { it.split(':', limit = 4).let { (path, line, column, step) -> FlowStep(path, line.toInt(), column.toInt(), step) } }
    println(GsonBuilder().setPrettyPrinting().create().toJson(consumer.consume(listOf(FlowProblem(args[0], args[1], steps)))))
  },
)

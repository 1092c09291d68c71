/*
 * Tests the project's report service. A SARIF report file is added under a guid and parsed, and
 * its located results become file problems in the problems collector and the Problems tool window
 * while that guid is the highlighted one. The helper result writes one result as JSON text. The
 * helper highlighted writes a source file and a four-result report into the temp folder, then adds
 * and highlights that report. The project, service and collector are lazy, so they are only made
 * once JUnit has injected dir.
 */
package org.jetbrains.qodana

import com.intellij.analysis.problemsView.FileProblem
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
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

class QodanaTest {
  @TempDir
  lateinit var dir: Path
  /**
   * This is lazy because JUnit sets dir only after the class is constructed; reading it in a plain
   * initializer would hit the unset lateinit.
   */
  private val project by lazy { ProjectImpl("p", dir.toString()) }
  private val service by lazy { project.service<QodanaReportsService>() }
  private val collector by lazy { project.service<ProblemsCollector>() }

  private fun result(uri: String?, line: Int) = """{"ruleId":"UnusedImport","message":{"text":"Unused import"}""" +
    (uri?.let { ""","locations":[{"physicalLocation":{"artifactLocation":{"uri":"$it"},"region":{"startLine":$line,"startColumn":5}}}]""" } ?: "") + "}"

  /** A project with src/Main.java and a report g1 of one problem in it, one in a missing file, one absolute, one without location. */
  private fun highlighted(): FileReportDescriptor {
    val main = Files.createDirectories(dir.resolve("src")).resolve("Main.java")
    Files.writeString(main, "a\nb\nc\nd\n")
    val results = listOf(result("src/Main.java", 3), result("src/Gone.java", 1), result(main.toUri().toString(), 4), result(null, 0))
    Files.writeString(dir.resolve("report.sarif"), """{"runs":[{"results":[${results.joinToString(",")}]}]}""")
    return FileReportDescriptor(dir.resolve("report.sarif"), "g1", "demo", project).also { service.addReportAndHighlight(it) }
  }

  @Test
  fun `highlighting shows the report's file problems, once, until another id is highlighted`() {
    val toolWindow = ToolWindow("Problems").apply { for (tab in listOf("a", "b")) contentManager.addContent(ContentFactory.getInstance().createContent(JPanel(), tab, false)) }
    project.putUserData(ProblemsView.TOOL_WINDOW, toolWindow)
    highlighted()
    // Flushes the Swing event queue, so anything the highlighting queued on that thread has run
    // before the checks.
    SwingUtilities.invokeAndWait {}
    assertEquals(listOf("2:4 Unused import", "3:4 Unused import"), collector.problems.map { (it as FileProblem).run { "$line:$column $text" } })
    // Three of the four results are kept as problems, though only two reached the collector.
    assertEquals(3, service.highlightedReportDescriptor!!.problems.size)
    assertTrue(toolWindow.isActive)
    // Highlighting brings the Problems window forward and selects its second tab, here "b".
    assertEquals("b", toolWindow.contentManager.selectedContent!!.displayName)
    // Highlighting the guid that is already highlighted adds no collector events beyond the two
    // from the first highlight.
    service.setReportToHighlight("g1")
    assertEquals(2, collector.events.size)
    // An unknown guid clears the highlight and the collector, yet the report stays listed.
    service.setReportToHighlight("x")
    assertTrue(collector.problems.isEmpty())
    assertNull(service.highlightedReportDescriptor)
    assertEquals(1, service.getReports().size)
  }

  @Test
  fun `a missing, unreadable or deleted report is dropped`() {
    // A path with no file behind it is neither kept nor highlighted.
    service.addReportAndHighlight(FileReportDescriptor(dir.resolve("none.sarif"), "g0", "none", project))
    assertNull(service.highlightedReportDescriptor)
    // Text that is not valid JSON is dropped the same way.
    Files.writeString(dir.resolve("bad.sarif"), "{runs:")
    service.addReportAndHighlight(FileReportDescriptor(dir.resolve("bad.sarif"), "g2", "bad", project))
    assertNull(service.highlightedReportDescriptor)
    highlighted()
    assertEquals(listOf("g1"), service.getReports().map { it.reportGuid })
    // Once its file is deleted, the next getReports call no longer lists the report, and the
    // highlight and the collector's problems go with it.
    Files.delete(dir.resolve("report.sarif"))
    assertTrue(service.getReports().isEmpty())
    assertNull(service.highlightedReportDescriptor)
    assertTrue(collector.problems.isEmpty())
  }

  @Test
  fun `problems are present until marked otherwise, and only while a report is highlighted`() {
    highlighted()
    val problem = service.highlightedReportDescriptor!!.problems.first()
    assertTrue(service.isProblemPresent(problem))
    // A problem reads as present until its status is set; each change reaches the collector as an
    // "updated" event.
    service.setProblemsPresentStatus(listOf(problem), false)
    assertFalse(service.isProblemPresent(problem))
    assertEquals("updated", collector.events.last().first)
    service.setProblemsPresentStatus(listOf(problem), true)
    assertTrue(service.isProblemPresent(problem))
    // With no report highlighted, the problem reads as not present even though its status was set
    // back to true.
    service.setReportToHighlight(null)
    assertFalse(service.isProblemPresent(problem))
  }

  @Test
  fun `the saved report list loads back without highlight, skipping incomplete entries`() {
    highlighted()
    // The saved state holds guid, id and path for each report, here g1, demo and the report file.
    val state = service.state
    assertEquals(listOf("g1 demo ${dir.resolve("report.sarif")}"), state.descriptions.map { "${it.reportGuid} ${it.reportId} ${it.path}" })
    // This entry has no path, which loading has to skip.
    val broken = QodanaReportsService.ReportDescriptorState().apply { reportGuid = "g2"; reportId = "x" }
    // A fresh service that loads the state lists g1 again but highlights nothing.
    val loaded = QodanaReportsService(project).apply { loadState(QodanaReportsService.State(state.descriptions + broken)) }
    assertEquals(listOf("g1"), loaded.getReports().map { it.reportGuid })
    assertNull(loaded.highlightedReportDescriptor)
  }

  @Test
  fun `the show-report action follows and switches the highlighted report`() {
    highlighted()
    val event = AnActionEvent(project)
    // There is one action per report guid. It reads as selected only while its guid is
    // highlighted, and never for an event without a project.
    val action = QodanaShowReportAction("demo", "g1")
    val other = QodanaShowReportAction("other", "g2")
    assertTrue(action.isSelected(event))
    assertFalse(other.isSelected(event))
    assertFalse(action.isSelected(AnActionEvent(null)))
    // Deselecting the action of a report that isn't highlighted leaves the highlight and restarts
    // no analysis.
    other.setSelected(event, false)
    assertEquals("g1", service.highlightedReportDescriptor?.reportGuid)
    assertEquals(0, DaemonCodeAnalyzer.getInstance(project).restartCount)
    // Performing the selected action toggles it off, clearing both the highlight and the
    // collector.
    action.actionPerformed(event)
    assertNull(service.highlightedReportDescriptor)
    assertTrue(collector.problems.isEmpty())
    action.setSelected(event, true)
    assertEquals("g1", service.highlightedReportDescriptor?.reportGuid)
    // Two restarts have happened across the toggle-off and the new selection, against none for the
    // earlier no-op.
    assertEquals(2, DaemonCodeAnalyzer.getInstance(project).restartCount)
  }

  @Test
  fun `the taint consumer turns its own inspection's flows into results at the sink`() {
    val consumer = JvmGlobalTaintOutputConsumer()
    val steps = listOf(FlowStep("A.java", 1, 2, "source"), FlowStep("B.java", 3, 4, "sink"))
    // Only flows of the consumer's own inspection id become results. The result sits at the last
    // step, B.java, and its thread flow keeps both steps.
    val results = consumer.consume(listOf(FlowProblem("JvmTaintAnalysis.Global", "tainted", steps), FlowProblem("Other", "x", steps)))
    assertEquals(listOf("JvmTaintAnalysis.Global"), results.map { it.ruleId })
    assertEquals("B.java", results[0].locations!![0].physicalLocation!!.artifactLocation!!.uri)
    assertEquals(2, results[0].codeFlows!![0].threadFlows!![0].locations!!.size)
  }
}

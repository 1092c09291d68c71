/*
 * Keeps, per project, the known report descriptors keyed by GUID and at most one highlighted
 * report, whose problems it pushes into the problems view. Highlight changes go through
 * setReportToHighlight under a lock. The old report's problems are announced as disappeared, the
 * new report is loaded and parsed, its problems are announced as appeared, and the problems tool
 * window is shown later on the UI thread. Per-problem presence marks live in the highlighted
 * descriptor and are dropped with it. Only file-backed descriptors are saved to the workspace
 * file, as GUID, name and path, and rebuilt on load.
 */
package org.jetbrains.qodana.report

import com.intellij.analysis.problemsView.ProblemsCollector
import com.intellij.analysis.problemsView.toolWindow.ProblemsView
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection
import com.jetbrains.qodana.sarif.model.SarifReport
import org.jetbrains.qodana.problem.SarifFileProblem
import org.jetbrains.qodana.problem.SarifFileProblemsProvider
import org.jetbrains.qodana.problem.SarifProblem
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap

@com.intellij.openapi.components.State(name = "QodanaReportsService",
       storages = [(Storage(value = StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.DISABLED))])
@Service(Service.Level.PROJECT)
class QodanaReportsService(private val project: Project) : PersistentStateComponent<QodanaReportsService.State> {

  // Known reports keyed by GUID. The map is concurrent because filterOutInvalidReports removes
  // entries without taking the lock.
  private val reports = ConcurrentHashMap<String, ReportDescriptor>()
  private val problemsProvider = SarifFileProblemsProvider(project)
  // Serializes changes of the highlighted report in setReportToHighlight and removeReport.
  private val lock = Any()

  // Volatile so readers such as isProblemPresent see the latest highlighted descriptor without
  // taking the lock.
  @Volatile
  private var _highlightedReportDescriptor: HighlightedReportDescriptorImpl? = null

  // Reading this can change state: if the source report is no longer available, the report is
  // removed, highlighting is cleared and null is returned.
  val highlightedReportDescriptor: HighlightedReportDescriptor?
    get() {
      // Read once into a local so a concurrent change can't swap the descriptor between the check
      // and the return.
      val rd = _highlightedReportDescriptor
      return if (rd != null) {
        if (rd.isSourceReportAvailable()) {
          rd
        }
        else {
          if (removeReport(rd.reportGuid)) {
            rd.tryGetSourceReport()
          }
          null
        }
      }
      else null
    }

  // A descriptor with a GUID already present replaces the earlier one, and nothing is highlighted
  // here.
  fun addReport(reportDescriptor: ReportDescriptor): ReportDescriptor {
    reports[reportDescriptor.reportGuid] = reportDescriptor
    return reportDescriptor
  }

  fun addReportAndHighlight(reportDescriptor: ReportDescriptor) {
    addReport(reportDescriptor)
    setReportToHighlight(reportDescriptor.reportGuid)
  }

  // Prunes descriptors whose report is no longer available first, then returns the map's live
  // values view.
  fun getReports(): Collection<ReportDescriptor> {
    filterOutInvalidReports()
    return reports.values
  }

  // Does nothing when the GUID is already the highlighted one, so repeated calls don't resend
  // problems to the view, and null just clears the highlight. Example: with report A highlighted,
  // passing B removes A's problems from the view, then adds B's if B is known and loads.
  fun setReportToHighlight(newReportToHighlightGuid: String?) = synchronized(lock) {
    val rd = _highlightedReportDescriptor
    if (newReportToHighlightGuid != rd?.reportGuid) {
      unhighlight()
      highlightNewReport(newReportToHighlightGuid)
    }
  }

  // Returns true only when the removed report was the highlighted one, which also clears
  // highlighting. The nested setReportToHighlight call re-enters the same lock, which synchronized
  // allows.
  fun removeReport(reportGuid: String): Boolean = synchronized(lock) {
    reports.remove(reportGuid)
    if (reportGuid != _highlightedReportDescriptor?.reportGuid) {
      return@synchronized false
    }
    setReportToHighlight(null)
    true
  }

  // With nothing highlighted, every problem counts as absent. Otherwise a problem is present
  // unless it was marked not present.
  fun isProblemPresent(problem: SarifProblem): Boolean {
    val rd = _highlightedReportDescriptor
    return if (rd == null) {
      false
    }
    else {
      !rd.notPresentProblems.contains(problem)
    }
  }

  // Marks are stored in the highlighted descriptor, so they are lost when the highlight changes,
  // and with nothing highlighted the call has no effect. The view is told each problem was updated
  // so it can redraw it.
  fun setProblemsPresentStatus(problems: Collection<SarifProblem>, newPresentStatus: Boolean) {
    if (problems.isEmpty()) return
    val rd = _highlightedReportDescriptor
    if (rd != null) {
      val notPresentProblems = rd.notPresentProblems
      if (newPresentStatus) {
        notPresentProblems.removeAll(problems.toSet())
      }
      else {
        notPresentProblems.addAll(problems)
      }
      forEachProblemInView(problems) { collector, problem -> collector.problemUpdated(problem) }
    }
  }

  private fun unhighlight() {
    val rd = _highlightedReportDescriptor
    if (rd != null) {
      removeProblemsFromView(rd.problems)
    }
    _highlightedReportDescriptor = null
  }

  // An unknown GUID leaves nothing highlighted. A known descriptor whose report comes back null is
  // also dropped from the map.
  private fun highlightNewReport(newHighlightedReportGuid: String?) {
    if (newHighlightedReportGuid == null) {
      _highlightedReportDescriptor = null
      return
    }
    val descriptor = reports[newHighlightedReportGuid] ?: return
    val report = descriptor.report
    if (report == null) {
      reports.remove(newHighlightedReportGuid)
      return
    }
    // Problems are parsed once, when this descriptor is built, and the field is set only after the
    // view has been told about them.
    val newHighlightedReportDescriptor = HighlightedReportDescriptorImpl(report, descriptor, project)
    addProblemsToView(newHighlightedReportDescriptor.problems)
    _highlightedReportDescriptor = newHighlightedReportDescriptor
  }

  // Keys are collected into a separate map first, so the reports map isn't changed while it is
  // being filtered.
  private fun filterOutInvalidReports() {
    reports
      .filterValues { !it.isReportAvailable }
      .keys
      .forEach { reports.remove(it) }
  }

  private fun removeProblemsFromView(problems: Iterable<SarifProblem>) =
    forEachProblemInView(problems) { collector, problem -> collector.problemDisappeared(problem) }

  private fun addProblemsToView(problems: Iterable<SarifProblem>) {
    forEachProblemInView(problems) { collector, problem -> collector.problemAppeared(problem) }
    // Deferred to the UI thread, since it selects and activates a tool window.
    ApplicationManager.getApplication().invokeLater(this@QodanaReportsService::activatePanel, ModalityState.defaultModalityState())
  }

  // Problems that toFileProblem maps to null are skipped without notice.
  private fun forEachProblemInView(problems: Iterable<SarifProblem>, collectorAction: (ProblemsCollector, SarifFileProblem) -> Unit) {
    val collector = project.service<ProblemsCollector>()
    problems
      .asSequence()
      .mapNotNull { it.toFileProblem(problemsProvider) }
      .forEach { collectorAction(collector, it) }
  }

  private fun activatePanel() {
    val toolWindow = ProblemsView.getToolWindow(project) ?: return
    // Uses the tool window's second content tab. If that tab is missing, the window is not
    // activated either.
    val problemsTab = toolWindow.contentManager.getContent(1) ?: return
    toolWindow.contentManager.setSelectedContent(problemsTab)
    ProblemsView.getToolWindow(project)?.activate(null)
  }

  // Only FileReportDescriptor entries are saved, so other descriptors don't survive a restart.
  // reportName is stored in the reportId attribute.
  override fun getState(): State {
    val descriptions = reports
      .values
      .filterIsInstance<FileReportDescriptor>()
      .map {
        ReportDescriptorState().also { rds ->
          rds.reportGuid = it.reportGuid
          rds.reportId = it.reportName
          rds.path = it.reportPath.toString()
        }
      }
    return State(descriptions)
  }

  // Replaces all known reports and skips entries missing a path, GUID or id. The highlighted
  // report is not touched here.
  override fun loadState(state: State) {
    reports.clear()
    reports.putAll(state.descriptions.mapNotNull {
      val path: Path? = it.path?.let { p -> Paths.get(p) }
      val reportGuid = it.reportGuid
      val reportId = it.reportId
      if (path == null || reportGuid == null || reportId == null) {
        null
      }
      else {
        FileReportDescriptor(path, reportGuid, reportId, project).let { rd ->
          rd.reportGuid to rd
        }
      }
    })
  }

  // Holds the report loaded from the descriptor it wraps, while GUID and name are read through
  // from that source descriptor.
  private class HighlightedReportDescriptorImpl(
    override val report: SarifReport,
    private val sourceReportDescriptor: ReportDescriptor,
    project: Project
  ) : HighlightedReportDescriptor {

    override val problems: List<SarifProblem> = SarifProblem.fromReport(project, report)

    override val reportGuid: String
      get() = sourceReportDescriptor.reportGuid

    override val reportName: String
      get() = sourceReportDescriptor.reportName

    /**
     * A concurrent set view over a map, so marks can be added and read from any thread without the
     * lock.
     */
    val notPresentProblems: MutableSet<SarifProblem> = ConcurrentHashMap<SarifProblem, Unit>().keySet(Unit)

    fun isSourceReportAvailable() = sourceReportDescriptor.isReportAvailable

    override val sarifReport: SarifReport
      get() = report

    fun tryGetSourceReport(): SarifReport? = sourceReportDescriptor.report
  }

  @Tag("ReportDescription")
  class ReportDescriptorState {
    @get:Attribute
    var reportGuid: String? = null

    @get:Attribute
    var reportId: String? = null

    @get:Attribute
    var path: String? = null
  }

  // The default empty list gives a no-argument constructor that the XML serializer can use.
  class State(@XCollection val descriptions: List<ReportDescriptorState> = emptyList())
}

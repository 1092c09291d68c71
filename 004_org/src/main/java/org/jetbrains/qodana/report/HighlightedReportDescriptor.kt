/*
 * A report descriptor whose SARIF report is already loaded, so it always counts as available and
 * exposes its problems.
 */
package org.jetbrains.qodana.report

import com.jetbrains.qodana.sarif.model.SarifReport
import org.jetbrains.qodana.problem.SarifProblem

interface HighlightedReportDescriptor : ReportDescriptor {

  override val report: SarifReport

  override val isReportAvailable: Boolean
    get() = true
  val problems: Collection<SarifProblem>

  override val sarifReport: SarifReport
}

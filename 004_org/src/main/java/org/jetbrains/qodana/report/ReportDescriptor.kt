package org.jetbrains.qodana.report

import com.jetbrains.qodana.sarif.model.SarifReport

/**
 * A report known to the project: its id, its name, and the parsed SARIF when it can be obtained.
 */
interface ReportDescriptor {
  val reportGuid: String

  val reportName: String

  val isReportAvailable: Boolean

  /** The parsed report, or null when it cannot be obtained. */
  val report: SarifReport?

  val sarifReport: SarifReport?
    get() = report
}

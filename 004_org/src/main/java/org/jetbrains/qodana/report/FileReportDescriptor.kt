/*
 * Both properties look at the disk again on each access. Availability only tests that the path is
 * currently a regular file. The report is parsed anew on every read, and a read failure is logged
 * and returned as null.
 */
package org.jetbrains.qodana.report

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.qodana.sarif.SarifUtil
import com.jetbrains.qodana.sarif.model.SarifReport
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/**
 * A report read from a .sarif file; it is available while the file exists.
 */
class FileReportDescriptor(
  val reportPath: Path,
  override val reportGuid: String,
  override val reportName: String,
  private val project: Project
) : ReportDescriptor {
  override val isReportAvailable: Boolean
    get() = Files.isRegularFile(reportPath)

  override val report: SarifReport?
    get() = try {
      SarifUtil.readReport(reportPath)
    }
    catch (e: IOException) {
      // Only IOException is caught here, so other exceptions from parsing reach the caller; the
      // warning names both the path and the project.
      logger<FileReportDescriptor>().warn("Cannot read report $reportPath of ${project.name}", e)
      null
    }
}

package org.jetbrains.qodana.problem

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.qodana.sarif.model.SarifReport
import java.io.File
import java.net.URI

/**
 * One result of a report at its first physical location. The path is relative to the project's root,
 * or absolute for a file: URI; lines and columns are 1-based as in the report.
 */
data class SarifProblem(
  val relativePathToFile: String,
  val startLine: Int?,
  val startColumn: Int?,
  val endLine: Int?,
  val endColumn: Int?,
  val charLength: Int?,
  val message: String,
  val ruleId: String,
  val level: String?,
) {
  companion object {
    /** The problems of every run's results that have a physical location, in report order. */
    fun fromReport(project: Project, report: SarifReport): List<SarifProblem> =
      report.runs.orEmpty().flatMap { it.results.orEmpty() }.mapNotNull { result ->
        val location = result.locations?.firstOrNull()?.physicalLocation ?: return@mapNotNull null
        val uri = location.artifactLocation?.uri ?: return@mapNotNull null
        val region = location.region
        SarifProblem(
          URI(uri).path, region?.startLine, region?.startColumn, region?.endLine, region?.endColumn, region?.charLength,
          result.message?.text.orEmpty(), result.ruleId.orEmpty(), result.level
        )
      }
  }

  /** The problem in its file of [provider]'s project, or null when there is no such file. */
  fun toFileProblem(provider: SarifFileProblemsProvider): SarifFileProblem? {
    val path = if (File(relativePathToFile).isAbsolute) relativePathToFile else "${provider.project.basePath}/$relativePathToFile"
    val file = LocalFileSystem.getInstance().findFileByPath(path) ?: return null
    return SarifFileProblem(provider, file, this)
  }
}

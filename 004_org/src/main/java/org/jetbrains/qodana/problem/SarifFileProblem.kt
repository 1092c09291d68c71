package org.jetbrains.qodana.problem

import com.intellij.analysis.problemsView.FileProblem
import com.intellij.openapi.vfs.VirtualFile

/**
 * Notification group identifier used for messages from the Qodana problems tab.
 */
const val QODANA_PROBLEMS_TAB_NOTIFICATION_GROUP = "Qodana Problems Tab"

/**
 * A report problem in a file of the project, as the problems view shows it. Two instances are equal
 * when they stand for the same problem in the same file, so each one the view is told about can be
 * matched later.
 */
class SarifFileProblem(
  val provider: SarifFileProblemsProvider,
  override val file: VirtualFile,
  val sarifProblem: SarifProblem
) : FileProblem {
  override val text: String
    get() = sarifProblem.message

  override val line: Int
    get() = (sarifProblem.startLine ?: 0) - 1

  override val column: Int
    get() = (sarifProblem.startColumn ?: 0) - 1

  override fun equals(other: Any?): Boolean =
    other is SarifFileProblem && other.sarifProblem == sarifProblem && other.file == file

  override fun hashCode(): Int = 31 * sarifProblem.hashCode() + file.hashCode()

  override fun toString(): String = "${file.path}:$line:$column $text"
}

package org.jetbrains.qodana.staticAnalysis.inspections.runner.globalOutput

import com.jetbrains.qodana.sarif.model.ArtifactLocation
import com.jetbrains.qodana.sarif.model.CodeFlow
import com.jetbrains.qodana.sarif.model.Location
import com.jetbrains.qodana.sarif.model.Message
import com.jetbrains.qodana.sarif.model.PhysicalLocation
import com.jetbrains.qodana.sarif.model.Region
import com.jetbrains.qodana.sarif.model.Result
import com.jetbrains.qodana.sarif.model.ThreadFlow
import com.jetbrains.qodana.sarif.model.ThreadFlowLocation

/**
 * Turns the problems of the global flow inspection named [inspectionName] into SARIF results: the
 * message at the flow's sink, and the flow's steps as a code flow.
 */
abstract class GlobalFlowOutputConsumer {
  abstract val inspectionName: String

  /** One step of a flow: a path relative to the project's root, 1-based line and column. */
  class FlowStep(val path: String, val line: Int, val column: Int, val message: String)

  /** A problem of a flow inspection: a flow from its source to its sink, the last step. */
  class FlowProblem(val inspectionName: String, val message: String, val steps: List<FlowStep>)

  /** The results of this consumer's inspection; other inspections' problems and empty flows are left out. */
  fun consume(problems: List<FlowProblem>): List<Result> =
    problems.filter { it.inspectionName == inspectionName && it.steps.isNotEmpty() }.map { problem ->
      val steps = problem.steps.mapTo(mutableListOf()) { ThreadFlowLocation(it.toLocation()) }
      Result(inspectionName, null, Message(problem.message), mutableListOf(problem.steps.last().toLocation()),
             mutableListOf(CodeFlow(mutableListOf(ThreadFlow(steps)))))
    }

  private fun FlowStep.toLocation() =
    Location(PhysicalLocation(ArtifactLocation(path, "SRCROOT"), Region(line, column)), Message(message))
}

// Stand-in for the host IDE's problems view collector: keeps the problems shown and logs each change.
package com.intellij.analysis.problemsView

class ProblemsCollector {
  val problems: MutableSet<Problem> = LinkedHashSet()
  val events: MutableList<Pair<String, Problem>> = mutableListOf()

  fun problemAppeared(problem: Problem) {
    if (problems.add(problem)) events += "appeared" to problem
  }

  fun problemDisappeared(problem: Problem) {
    if (problems.remove(problem)) events += "disappeared" to problem
  }

  fun problemUpdated(problem: Problem) {
    if (problem in problems) events += "updated" to problem
  }
}

// Stand-in for the host IDE's problems view model: a problem, a problem in a file, and who provides them.
package com.intellij.analysis.problemsView

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface ProblemsProvider {
  val project: Project
}

interface Problem {
  val text: String
}

interface FileProblem : Problem {
  val file: VirtualFile
  val line: Int
  val column: Int
}

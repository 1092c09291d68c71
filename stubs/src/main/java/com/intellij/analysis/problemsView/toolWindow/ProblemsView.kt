// Stand-in for the host IDE's problems view: its tool window, if the project has one.
package com.intellij.analysis.problemsView.toolWindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow

object ProblemsView {
  /** Where the host keeps the project's problems tool window. */
  @JvmField
  val TOOL_WINDOW: Key<ToolWindow> = Key.create("ProblemsView.ToolWindow")

  @JvmStatic
  fun getToolWindow(project: Project): ToolWindow? = project.getUserData(TOOL_WINDOW)
}

package org.jetbrains.idea.maven.ext.javaee

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project

/** A task the host runs after the import. */
interface JavaeePostTask {
  fun perform(project: Project, progressIndicator: ProgressIndicator)
}

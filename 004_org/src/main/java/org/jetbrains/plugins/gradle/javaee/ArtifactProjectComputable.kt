package org.jetbrains.plugins.gradle.javaee

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactManager

/** Finds the first open project whose artifact manager holds this artifact, or null if none does. */
class ArtifactProjectComputable(private val artifact: Artifact) : ThrowableComputable<Project?, Throwable> {

  override fun compute(): Project? {
    for (project in ProjectManager.getInstance().openProjects) {
      // Another open project may have a different artifact with the same name, so the one found by
      // name must also equal this one.
      if (artifact == ArtifactManager.getInstance(project).findArtifact(artifact.name)) {
        return project
      }
    }
    return null
  }
}

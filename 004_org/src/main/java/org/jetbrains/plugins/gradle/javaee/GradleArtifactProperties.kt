package org.jetbrains.plugins.gradle.javaee

import com.intellij.packaging.artifacts.ArtifactProperties

/** The Gradle project of an artifact and the task paths that clean and build it there. */
class GradleArtifactProperties : ArtifactProperties<GradleArtifactProperties>() {
  var externalProjectPath: String = ""
  var cleanByTaskPath: String = ""
  var buildByTaskPath: String = ""

  override fun getState(): GradleArtifactProperties = this
}

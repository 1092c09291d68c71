package org.jetbrains.plugins.gradle.javaee

import com.intellij.packaging.artifacts.ArtifactPropertiesProvider
import com.intellij.packaging.artifacts.ArtifactType

/** The kind of artifact properties that link an artifact to Gradle tasks. */
class GradleArtifactPropertiesProvider : ArtifactPropertiesProvider("gradle-artifact-properties") {
  override fun createProperties(artifactType: ArtifactType) = GradleArtifactProperties()

  companion object {
    private val INSTANCE = GradleArtifactPropertiesProvider()

    @JvmStatic
    fun getInstance(): GradleArtifactPropertiesProvider? = INSTANCE
  }
}

package org.jetbrains.plugins.gradle.javaee

import com.intellij.packaging.artifacts.ArtifactPropertiesProvider

/** The kind of artifact properties that link an artifact to Gradle tasks. */
class GradleArtifactPropertiesProvider : ArtifactPropertiesProvider() {
  companion object {
    private val INSTANCE = GradleArtifactPropertiesProvider()

    @JvmStatic
    fun getInstance(): GradleArtifactPropertiesProvider? = INSTANCE
  }
}

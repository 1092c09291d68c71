package org.jetbrains.plugins.gradle.javaee

import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactProperties

/** The Gradle import of Java EE data; it links the artifacts it makes to their Gradle tasks. */
class JavaeeProjectDataService {
  companion object {
    /** The artifact's Gradle properties, or null when it has none. */
    @JvmStatic
    fun getGradleArtifactProperties(artifact: Artifact): ArtifactProperties<*>? =
      artifact.getProperties(GradleArtifactPropertiesProvider.getInstance() ?: return null)?.takeIf { it.state is GradleArtifactProperties }
  }
}

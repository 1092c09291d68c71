package org.jetbrains.idea.maven.ext.javaee

/** The key of the Java EE properties of an artifact. */
object JavaeeArtifactPropertiesProvider {
  @JvmStatic
  fun getInstance(): JavaeeArtifactPropertiesProvider = this
}

package org.jetbrains.plugins.gradle.service.project.data.javaee;

import com.intellij.packaging.artifacts.ArtifactPropertiesProvider;

/**
 * The kind of artifact properties that link an artifact to its Gradle project.
 */
public class GradleArtifactPropertiesProvider extends ArtifactPropertiesProvider {
  private static final GradleArtifactPropertiesProvider INSTANCE = new GradleArtifactPropertiesProvider();

  public static GradleArtifactPropertiesProvider getInstance() {
    return INSTANCE;
  }
}

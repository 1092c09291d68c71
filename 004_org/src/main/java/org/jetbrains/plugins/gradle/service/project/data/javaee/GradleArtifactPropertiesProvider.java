package org.jetbrains.plugins.gradle.service.project.data.javaee;

import com.intellij.packaging.artifacts.ArtifactProperties;
import com.intellij.packaging.artifacts.ArtifactPropertiesProvider;
import com.intellij.packaging.artifacts.ArtifactType;

/**
 * The kind of artifact properties that link an artifact to its Gradle project.
 */
public class GradleArtifactPropertiesProvider extends ArtifactPropertiesProvider {
  private static final GradleArtifactPropertiesProvider INSTANCE = new GradleArtifactPropertiesProvider();

  public GradleArtifactPropertiesProvider() {
    super("gradle-properties");
  }

  public static GradleArtifactPropertiesProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public ArtifactProperties<?> createProperties(ArtifactType artifactType) {
    return new GradleArtifactProperties();
  }
}

package org.jetbrains.plugins.gradle.service.project.data.javaee;

import com.intellij.packaging.artifacts.ArtifactProperties;

/**
 * The Gradle project an artifact was imported from; its build is delegated to that project's tasks.
 */
public class GradleArtifactProperties extends ArtifactProperties<GradleArtifactProperties> {
  private String myExternalProjectPath;

  public String getExternalProjectPath() {
    return myExternalProjectPath;
  }

  public void setExternalProjectPath(String externalProjectPath) {
    myExternalProjectPath = externalProjectPath;
  }

  @Override
  public GradleArtifactProperties getState() {
    return this;
  }
}

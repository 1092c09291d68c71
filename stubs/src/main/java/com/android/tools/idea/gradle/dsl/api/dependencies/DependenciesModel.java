// Stand-in for the host IDE's dependencies block of a Gradle build file.
package com.android.tools.idea.gradle.dsl.api.dependencies;

import java.util.List;

public class DependenciesModel {
  private final List<ArtifactDependencyModel> artifacts;

  public DependenciesModel(List<ArtifactDependencyModel> artifacts) {
    this.artifacts = artifacts;
  }

  public List<ArtifactDependencyModel> artifacts() {
    return artifacts;
  }
}

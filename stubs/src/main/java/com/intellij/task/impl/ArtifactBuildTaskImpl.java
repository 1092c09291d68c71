// Stand-in for the host IDE's build task of an artifact.
package com.intellij.task.impl;

import com.intellij.packaging.artifacts.Artifact;
import com.intellij.task.ArtifactBuildTask;

public class ArtifactBuildTaskImpl implements ArtifactBuildTask {
  private final Artifact artifact;
  private final boolean incrementalBuild;

  public ArtifactBuildTaskImpl(Artifact artifact, boolean incrementalBuild) {
    this.artifact = artifact;
    this.incrementalBuild = incrementalBuild;
  }

  @Override
  public Artifact getArtifact() { return artifact; }

  @Override
  public boolean isIncrementalBuild() { return incrementalBuild; }
}

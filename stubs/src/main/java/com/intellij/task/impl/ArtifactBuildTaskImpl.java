// Stand-in for the host IDE's build task of an artifact.
package com.intellij.task.impl;

import com.intellij.packaging.artifacts.Artifact;
import com.intellij.task.ArtifactBuildTask;

public class ArtifactBuildTaskImpl extends ProjectModelBuildTaskImpl implements ArtifactBuildTask {
  public ArtifactBuildTaskImpl(Artifact artifact, boolean incrementalBuild) {
    super(artifact, incrementalBuild);
  }

  @Override
  public Artifact getArtifact() { return (Artifact)getBuildableElement(); }
}

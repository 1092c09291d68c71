// Stand-in for the host IDE's task that builds an artifact.
package com.intellij.task;

import com.intellij.packaging.artifacts.Artifact;

public interface ArtifactBuildTask extends ProjectModelBuildTask {
  Artifact getArtifact();
}

// Stand-in for the host IDE's node of a resolved Maven dependency tree.
package org.jetbrains.idea.maven.model;

import java.util.List;

public class MavenArtifactNode {
  private final MavenArtifact artifact;
  private final List<MavenArtifactNode> dependencies;

  public MavenArtifactNode(MavenArtifact artifact, List<MavenArtifactNode> dependencies) {
    this.artifact = artifact;
    this.dependencies = dependencies;
  }

  public MavenArtifact getArtifact() {
    return artifact;
  }

  public List<MavenArtifactNode> getDependencies() {
    return dependencies;
  }
}

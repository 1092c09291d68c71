// Stand-in for the host IDE's resolved Maven artifact.
package org.jetbrains.idea.maven.model;

public record MavenArtifact(String groupId, String artifactId, String version) {
  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }
}

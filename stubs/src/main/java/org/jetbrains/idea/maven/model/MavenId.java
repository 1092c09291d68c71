// Stand-in for the host IDE's Maven coordinates.
package org.jetbrains.idea.maven.model;

public record MavenId(String groupId, String artifactId, String version) {
  public String getKey() {
    return groupId + ":" + artifactId + ":" + version;
  }
}

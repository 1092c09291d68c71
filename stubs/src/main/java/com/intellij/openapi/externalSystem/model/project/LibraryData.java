// Stand-in for the host IDE's imported library.
package com.intellij.openapi.externalSystem.model.project;

public class LibraryData {
  private final String groupId;
  private final String artifactId;
  private final String version;

  public LibraryData(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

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

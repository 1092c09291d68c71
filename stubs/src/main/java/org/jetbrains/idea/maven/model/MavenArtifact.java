// Stand-in for the host Maven support's resolved dependency: coordinates, type, scope and its file
// in the local repository.
package org.jetbrains.idea.maven.model;

import java.io.File;
import java.util.Objects;

public class MavenArtifact {
  private final String groupId;
  private final String artifactId;
  private final String version;
  private final String type;
  private final String classifier;
  private final String scope;
  private final File file;

  public MavenArtifact(String groupId, String artifactId, String version, String type, String classifier, String scope, File localRepository) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.type = type;
    this.classifier = classifier;
    this.scope = scope;
    this.file = new File(localRepository, groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + getFileNameWithBaseVersion(null, null));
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

  /**
   * Unlike Maven, a timestamped snapshot version is not mapped back to its -SNAPSHOT base version
   * here.
   */
  public String getBaseVersion() {
    return version;
  }

  public String getType() {
    return type;
  }

  public String getClassifier() {
    return classifier;
  }

  /** war, ear and pom keep their type; ejb, ejb-client, test-jar and bundle are jars. */
  public String getExtension() {
    return switch (type) {
      case "ejb", "ejb-client", "test-jar", "bundle" -> "jar";
      default -> type;
    };
  }

  public File getFile() {
    return file;
  }

  public String getLibraryName() {
    return "Maven: " + groupId + ":" + artifactId + (classifier == null ? "" : ":" + classifier) + ":" + version;
  }

  public boolean isExportable() {
    return "compile".equals(scope) || "runtime".equals(scope);
  }

  public MavenId getMavenId() {
    return new MavenId(groupId, artifactId, version);
  }

  /** artifactId-baseVersion[-classifier].extension, with the given classifier and extension when not null. */
  public String getFileNameWithBaseVersion(String extraClassifier, String customExtension) {
    String c = extraClassifier != null ? extraClassifier : classifier;
    return artifactId + "-" + getBaseVersion() + (c == null || c.isEmpty() ? "" : "-" + c) + "." +
           (customExtension != null ? customExtension : getExtension());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MavenArtifact a && toString().equals(a.toString());
  }

  @Override
  public int hashCode() {
    return Objects.hash(toString());
  }

  @Override
  public String toString() {
    return groupId + ":" + artifactId + ":" + type + (classifier == null ? "" : ":" + classifier) + ":" + version;
  }
}

// Stand-in for the host IDE's id of an external build system (Gradle, Maven, ...).
package com.intellij.openapi.externalSystem.model;

public final class ProjectSystemId {
  private final String id;
  private final String readableName;

  public ProjectSystemId(String id, String readableName) {
    this.id = id;
    this.readableName = readableName;
  }

  public ProjectSystemId(String id) {
    this(id, id);
  }

  public String getId() { return id; }

  public String getReadableName() { return readableName; }

  @Override
  public boolean equals(Object o) { return o instanceof ProjectSystemId && ((ProjectSystemId)o).id.equals(id); }

  @Override
  public int hashCode() { return id.hashCode(); }

  @Override
  public String toString() { return id; }
}

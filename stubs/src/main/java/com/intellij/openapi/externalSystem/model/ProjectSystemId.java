// Stand-in for the host IDE's id of an external build system.
package com.intellij.openapi.externalSystem.model;

public final class ProjectSystemId {
  private final String id;

  public ProjectSystemId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProjectSystemId && ((ProjectSystemId)o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}

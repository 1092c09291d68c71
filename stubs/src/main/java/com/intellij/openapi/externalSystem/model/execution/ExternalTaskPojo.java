// Stand-in for the host IDE's task of an external project to run: name and project path.
package com.intellij.openapi.externalSystem.model.execution;

public class ExternalTaskPojo {
  private final String name;
  private final String linkedExternalProjectPath;

  public ExternalTaskPojo(String name, String linkedExternalProjectPath, String description) {
    this.name = name;
    this.linkedExternalProjectPath = linkedExternalProjectPath;
  }

  @Override
  public String toString() { return name + "@" + linkedExternalProjectPath; }
}

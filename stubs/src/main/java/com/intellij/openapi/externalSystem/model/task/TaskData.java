// Stand-in for the host IDE's imported data of one build task.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public class TaskData {
  private final ProjectSystemId owner;
  private final String name;
  private final String linkedExternalProjectPath;
  private final String description;
  private boolean test;

  public TaskData(ProjectSystemId owner, String name, String linkedExternalProjectPath, String description) {
    this.owner = owner;
    this.name = name;
    this.linkedExternalProjectPath = linkedExternalProjectPath;
    this.description = description;
  }

  public String getName() { return name; }

  public String getLinkedExternalProjectPath() { return linkedExternalProjectPath; }

  public String getDescription() { return description; }

  public boolean isTest() { return test; }

  public void setTest(boolean test) { this.test = test; }

  @Override
  public String toString() { return name; }
}

// Stand-in for the host IDE's imported data of one build task.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public class TaskData {
  private final String name;
  private boolean test;

  public TaskData(ProjectSystemId owner, String name, String linkedExternalProjectPath, String description) {
    this.name = name;
  }

  public String getName() { return name; }

  public boolean isTest() { return test; }

  public void setTest(boolean test) { this.test = test; }

  @Override
  public String toString() { return name; }
}

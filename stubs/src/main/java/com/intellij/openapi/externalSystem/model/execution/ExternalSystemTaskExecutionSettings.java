// Stand-in for the host IDE's settings of an external-system run: project path and task names.
package com.intellij.openapi.externalSystem.model.execution;

import java.util.ArrayList;
import java.util.List;

public class ExternalSystemTaskExecutionSettings {
  private String externalProjectPath = "";
  private List<String> taskNames = new ArrayList<>();

  public String getExternalProjectPath() { return externalProjectPath; }

  public void setExternalProjectPath(String externalProjectPath) { this.externalProjectPath = externalProjectPath; }

  public List<String> getTaskNames() { return taskNames; }

  public void setTaskNames(List<String> taskNames) { this.taskNames = new ArrayList<>(taskNames); }
}

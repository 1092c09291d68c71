// Stand-in for the host IDE's handler of a process run by an external system (a Gradle build).
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask;

public class ExternalSystemProcessHandler extends ProcessHandler {
  private final ExternalSystemTask task;
  private final String executionName;

  public ExternalSystemProcessHandler(ExternalSystemTask task, String executionName) {
    this.task = task;
    this.executionName = executionName;
  }

  public ExternalSystemTask getTask() { return task; }

  public String getExecutionName() { return executionName; }
}

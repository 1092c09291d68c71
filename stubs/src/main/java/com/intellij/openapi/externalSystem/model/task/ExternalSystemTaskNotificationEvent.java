// Stand-in for the host IDE's progress notification of an external-system task.
package com.intellij.openapi.externalSystem.model.task;

public class ExternalSystemTaskNotificationEvent {
  private final ExternalSystemTaskId id;

  public ExternalSystemTaskNotificationEvent(ExternalSystemTaskId id) {
    this.id = id;
  }

  public ExternalSystemTaskId getId() { return id; }
}

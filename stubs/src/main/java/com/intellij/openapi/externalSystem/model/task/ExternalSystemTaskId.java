// Stand-in for the host IDE's id of one running external-system task.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

import java.util.concurrent.atomic.AtomicLong;

public final class ExternalSystemTaskId {
  private static final AtomicLong COUNTER = new AtomicLong();
  private final ProjectSystemId projectSystemId;
  private final long id = COUNTER.incrementAndGet();

  private ExternalSystemTaskId(ProjectSystemId projectSystemId) {
    this.projectSystemId = projectSystemId;
  }

  public static ExternalSystemTaskId create(ProjectSystemId projectSystemId) {
    return new ExternalSystemTaskId(projectSystemId);
  }

  public ProjectSystemId getProjectSystemId() { return projectSystemId; }

  @Override
  public String toString() { return projectSystemId + ":" + id; }
}

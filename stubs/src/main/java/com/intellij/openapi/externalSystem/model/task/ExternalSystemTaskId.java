// Stand-in for the host IDE's id of one running external-system task.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public final class ExternalSystemTaskId {
  private ExternalSystemTaskId() {
  }

  public static ExternalSystemTaskId create(ProjectSystemId projectSystemId) {
    return new ExternalSystemTaskId();
  }
}

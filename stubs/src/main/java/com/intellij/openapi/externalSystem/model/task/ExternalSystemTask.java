// Stand-in for the host IDE's running external-system task (a build, an import).
package com.intellij.openapi.externalSystem.model.task;

public interface ExternalSystemTask {
  ExternalSystemTaskId getId();
}

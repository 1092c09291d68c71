// Stand-in for the host IDE's listener of external-system task progress.
package com.intellij.openapi.externalSystem.model.task;

public interface ExternalSystemTaskNotificationListener {
  void onStatusChange(ExternalSystemTaskNotificationEvent event);
}

// Stand-in for the host IDE's empty listener of external-system task progress.
package com.intellij.openapi.externalSystem.model.task;

public class ExternalSystemTaskNotificationListenerAdapter implements ExternalSystemTaskNotificationListener {
  @Override
  public void onStatusChange(ExternalSystemTaskNotificationEvent event) {
  }
}

// Stand-in for the host IDE's application service that hands external-system task progress to
// the listeners registered for that task.
package com.intellij.openapi.externalSystem.service.notification;

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalSystemProgressNotificationManager {
  private final Map<ExternalSystemTaskNotificationListener, ExternalSystemTaskId> listeners = new ConcurrentHashMap<>();

  public void addNotificationListener(ExternalSystemTaskId taskId, ExternalSystemTaskNotificationListener listener) {
    listeners.put(listener, taskId);
  }

  public void removeNotificationListener(ExternalSystemTaskNotificationListener listener) {
    listeners.remove(listener);
  }

  public int getListenerCount() { return listeners.size(); }

  /** Sends the event to the listeners of its task, as the running build does. */
  public void fireStatusChange(ExternalSystemTaskNotificationEvent event) {
    List<ExternalSystemTaskNotificationListener> targets = new ArrayList<>();
    listeners.forEach((listener, id) -> { if (id.equals(event.getId())) targets.add(listener); });
    for (ExternalSystemTaskNotificationListener listener : targets) listener.onStatusChange(event);
  }
}

/*
 * Reduces external-system notifications to a single signal: the start of one named task. Only
 * ExternalSystemBuildEvent instances whose wrapped StartEvent message equals targetTask reach the
 * subclass's onTaskStarted. Every other notification is dropped silently.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.build.events.StartEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListenerAdapter
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent

/**
 * Listeners class for particular task events wrapping an `ExternalSystemBuildEvent`
 * Only collect the StartEvent for specific tasks and other events are not collected
 */
abstract class OnTaskStartedListener(val targetTask: String) : ExternalSystemTaskNotificationListenerAdapter() {
  override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
    if (event is ExternalSystemBuildEvent) {
      // Finish, progress and other non-start build events return here without a callback.
      val buildEvent: StartEvent = event.buildEvent as? StartEvent ?: return
      // The match is exact string equality on the event message, so any other text, even one
      // differing only in case, is ignored.
      if (buildEvent.message != targetTask) return
      onTaskStarted(buildEvent)
    }
  }

  /**
   * Called when the start event of the target task is received;
   * `startEvent` gives access to further details of that event.
   */
  abstract fun onTaskStarted(startEvent: StartEvent)

}

// Stand-in for the host IDE's usage-statistics event without a value.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

public class EventId {
  private final String name;

  public EventId(String name) {
    this.name = name;
  }

  public void log(Project project) {
    EventLogGroup.logged.add(name);
  }
}

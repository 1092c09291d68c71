// Stand-in for the host IDE's usage-statistics event with one value.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

public class EventId1<T> {
  private final String name;

  public EventId1(String name) {
    this.name = name;
  }

  public void log(Project project, T value) {
    EventLogGroup.logged.add(name + "=" + value);
  }
}

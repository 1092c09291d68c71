// Stand-in for the host IDE's common usage-statistics fields.
package com.intellij.internal.statistic.eventLog.events;

public class EventFields {
  public static final EventField<Integer> Count = new EventField<>("count");
}

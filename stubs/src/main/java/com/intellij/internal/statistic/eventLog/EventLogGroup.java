// Stand-in for the host IDE's usage-statistics group: logged events go to a readable list.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventLogGroup {
  /** Every event logged in this JVM, as "group:event" or "group:event=value". */
  public static final List<String> logged = new CopyOnWriteArrayList<>();
  private final String id;
  private final int version;

  public EventLogGroup(String id, int version) {
    this.id = id;
    this.version = version;
  }

  public String getId() {
    return id;
  }

  public int getVersion() {
    return version;
  }

  public EventId registerEvent(String eventId) {
    return new EventId(id + ":" + eventId);
  }

  public <T> EventId1<T> registerEvent(String eventId, EventField<T> field) {
    return new EventId1<>(id + ":" + eventId);
  }
}

// Stand-in for the host IDE's start event of a build step.
package com.intellij.build.events;

public class StartEventImpl implements StartEvent {
  private final Object id;
  private final Object parentId;
  private final long eventTime;
  private final String message;

  public StartEventImpl(Object id, Object parentId, long eventTime, String message) {
    this.id = id;
    this.parentId = parentId;
    this.eventTime = eventTime;
    this.message = message;
  }

  @Override
  public Object getId() { return id; }

  public Object getParentId() { return parentId; }

  @Override
  public long getEventTime() { return eventTime; }

  @Override
  public String getMessage() { return message; }
}

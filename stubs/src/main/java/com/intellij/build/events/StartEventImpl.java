// Stand-in for the host IDE's start event of a build step.
package com.intellij.build.events;

public class StartEventImpl implements StartEvent {
  private final long eventTime;
  private final String message;

  public StartEventImpl(long eventTime, String message) {
    this.eventTime = eventTime;
    this.message = message;
  }

  @Override
  public long getEventTime() { return eventTime; }

  @Override
  public String getMessage() { return message; }
}

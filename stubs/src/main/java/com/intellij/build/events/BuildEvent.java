// Stand-in for the host IDE's event of a build (task started, finished, output, ...).
package com.intellij.build.events;

public interface BuildEvent {
  long getEventTime();

  String getMessage();
}

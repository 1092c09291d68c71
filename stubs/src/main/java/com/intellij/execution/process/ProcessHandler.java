// Stand-in for the host IDE's handle on a running process: tells its listeners when it ends.
package com.intellij.execution.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProcessHandler {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private volatile boolean terminated;

  public void addProcessListener(ProcessListener listener) { listeners.add(listener); }

  public void notifyProcessTerminated(int exitCode) {
    if (terminated) return;
    terminated = true;
    ProcessEvent event = new ProcessEvent();
    for (ProcessListener listener : listeners) listener.processTerminated(event);
  }
}

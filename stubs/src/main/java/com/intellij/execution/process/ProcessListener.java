// Stand-in for the host IDE's listener of a process's life.
package com.intellij.execution.process;

public interface ProcessListener {
  default void processTerminated(ProcessEvent event) {
  }
}

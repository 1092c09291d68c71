// Stand-in for the host IDE's handler of an operating-system process started by the IDE.
package com.intellij.execution.process;

public class OSProcessHandler extends ProcessHandler {
  private final Process process;

  public OSProcessHandler(Process process, String commandLine) {
    this.process = process;
    process.onExit().thenRun(() -> notifyProcessTerminated(process.exitValue()));
  }

  public Process getProcess() { return process; }
}

// Stand-in for the host IDE's handler of an operating-system process started by the IDE.
package com.intellij.execution.process;

public class OSProcessHandler extends ProcessHandler {
  private final Process process;
  private final String commandLine;

  public OSProcessHandler(Process process, String commandLine) {
    this.process = process;
    this.commandLine = commandLine;
    process.onExit().thenRun(() -> notifyProcessTerminated(process.exitValue()));
  }

  public Process getProcess() { return process; }

  public String getCommandLine() { return commandLine; }

  @Override
  public void destroyProcess() { process.destroy(); }

  @Override
  public String toString() { return "OSProcessHandler[" + commandLine + "]"; }
}

// Stand-in for the host IDE's captured output of a finished process.
package com.intellij.execution.process;

public class ProcessOutput {
  private final String myStdout;
  private final int myExitCode;

  public ProcessOutput(String stdout, int exitCode) {
    myStdout = stdout;
    myExitCode = exitCode;
  }

  public String getStdout() {
    return myStdout;
  }

  public int getExitCode() {
    return myExitCode;
  }
}

// Stand-in for the host IDE's command line of a process to start.
package com.intellij.execution.configurations;

import java.util.List;

public class GeneralCommandLine {
  private final List<String> myCommand;

  public GeneralCommandLine(String... command) {
    myCommand = List.of(command);
  }

  public List<String> getCommandLineList() {
    return myCommand;
  }

  @Override
  public String toString() {
    return String.join(" ", myCommand);
  }
}

// Stand-in for the host IDE's process runner: runs the command and waits for its output.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class ExecUtil {
  public static ProcessOutput execAndGetOutput(GeneralCommandLine commandLine) throws ExecutionException {
    try {
      // Standard error is thrown away here, unlike the IDE's ExecUtil, whose ProcessOutput also
      // captures it.
      Process process = new ProcessBuilder(commandLine.getCommandLineList()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      try (InputStream stdout = process.getInputStream()) {
        return new ProcessOutput(new String(stdout.readAllBytes(), Charset.defaultCharset()), process.waitFor());
      }
      catch (InterruptedException e) {
        process.destroy();
        throw new ExecutionException("Interrupted while running " + commandLine, e);
      }
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run " + commandLine, e);
    }
  }
}

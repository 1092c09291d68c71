// Stand-in for the host IDE's process runner: runs the command and waits for its output.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;

public final class ExecUtil {
  public static ProcessOutput execAndGetOutput(GeneralCommandLine commandLine) throws ExecutionException {
    Process process;
    try {
      process = new ProcessBuilder(commandLine.getCommandLineList()).start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run " + commandLine, e);
    }
    CompletableFuture<String> stderr = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
    String stdout = read(process.getInputStream());
    try {
      return new ProcessOutput(stdout, stderr.join(), process.waitFor());
    }
    catch (InterruptedException e) {
      process.destroy();
      throw new ExecutionException("Interrupted while running " + commandLine, e);
    }
  }

  private static String read(InputStream stream) {
    try (stream) {
      return new String(stream.readAllBytes(), Charset.defaultCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}

// Stand-in for the host IDE's signal that a task was cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }
}

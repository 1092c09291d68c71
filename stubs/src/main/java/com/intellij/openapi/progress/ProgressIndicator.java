// Stand-in for the host IDE's progress of a task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  void setText2(String text);

  void setFraction(double fraction);

  boolean isCanceled();
}

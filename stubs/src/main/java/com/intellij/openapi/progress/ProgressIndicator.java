// Stand-in for the host IDE's progress of a task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  String getText2();

  void setText2(String text);

  double getFraction();

  void setFraction(double fraction);

  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  boolean isCanceled();
}

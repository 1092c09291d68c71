// Stand-in for the host IDE's progress that shows nothing; cancel() marks it cancelled.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean canceled;

  @Override
  public void setText(String text) {
  }

  @Override
  public void setText2(String text) {
  }

  @Override
  public void setFraction(double fraction) {
  }

  public void cancel() {
    canceled = true;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }
}

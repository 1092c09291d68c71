// Stand-in for the host IDE's progress that shows nothing but keeps its state; cancel() marks it cancelled.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean canceled;
  private volatile boolean indeterminate = true;
  private volatile String text2;
  private volatile double fraction;

  /**
   * Text set here is dropped in this stub, unlike the host's EmptyProgressIndicator, which keeps
   * it for getText.
   */
  @Override
  public void setText(String text) {
  }

  @Override
  public String getText2() {
    return text2;
  }

  @Override
  public void setText2(String text) {
    text2 = text;
  }

  @Override
  public double getFraction() {
    return fraction;
  }

  @Override
  public void setFraction(double fraction) {
    this.fraction = fraction;
  }

  @Override
  public boolean isIndeterminate() {
    return indeterminate;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
  }

  public void cancel() {
    canceled = true;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }
}

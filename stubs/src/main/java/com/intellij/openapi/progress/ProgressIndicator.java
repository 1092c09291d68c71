// Stand-in for the host IDE's progress of a background task.
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private volatile boolean indeterminate = true;
  private volatile String text2;
  private volatile double fraction;

  public boolean isIndeterminate() { return indeterminate; }
  public void setIndeterminate(boolean indeterminate) { this.indeterminate = indeterminate; }
  public String getText2() { return text2; }
  public void setText2(String text2) { this.text2 = text2; }
  public double getFraction() { return fraction; }
  public void setFraction(double fraction) { this.fraction = fraction; }
}

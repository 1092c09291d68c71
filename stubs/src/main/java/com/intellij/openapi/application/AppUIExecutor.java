// Stand-in for the host IDE's executor of UI work: here always the Swing event dispatch thread.
package com.intellij.openapi.application;

public final class AppUIExecutor {
  private static final AppUIExecutor UI_THREAD = new AppUIExecutor();

  public static AppUIExecutor onUiThread() {
    return UI_THREAD;
  }
}

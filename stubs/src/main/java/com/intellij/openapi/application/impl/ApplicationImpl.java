// Stand-in for the host IDE's application: headless, runs UI work on the Swing thread.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.components.ComponentManagerImpl;

import javax.swing.SwingUtilities;

public class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final boolean headless = true;
  private final boolean unitTestMode = false;
  private final boolean commandLine = true;
  private final boolean eap = false;

  @Override
  public boolean isHeadlessEnvironment() {
    return headless;
  }

  @Override
  public boolean isUnitTestMode() {
    return unitTestMode;
  }

  @Override
  public boolean isCommandLine() {
    return commandLine;
  }

  @Override
  public boolean isEAP() {
    return eap;
  }

  @Override
  public boolean isInternal() {
    // Internal mode is the person's setting, given when the IDE starts.
    return Boolean.getBoolean("idea.is.internal");
  }

  @Override
  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }
}

// Stand-in for the host IDE's application: the app-level service container and its modes.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
  boolean isHeadlessEnvironment();

  boolean isUnitTestMode();

  boolean isCommandLine();

  boolean isEAP();

  boolean isInternal();

  void invokeLater(Runnable runnable);

  default void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }
}

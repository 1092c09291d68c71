// Stand-in for the host IDE's application: the app-level service container and its modes.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.diagnostic.Logger;

import javax.swing.SwingUtilities;

public interface Application extends ComponentManager {
  boolean isHeadlessEnvironment();

  boolean isUnitTestMode();

  boolean isCommandLine();

  boolean isEAP();

  boolean isInternal();

  void invokeLater(Runnable runnable);

  /**
   * The modality state is ignored here; the platform waits until that modality allows the
   * runnable.
   */
  default void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }

  default void assertIsDispatchThread() {
    if (!SwingUtilities.isEventDispatchThread()) Logger.getInstance(Application.class).error("Access is allowed from the event dispatch thread only");
  }

  default void assertIsNonDispatchThread() {
    if (SwingUtilities.isEventDispatchThread()) Logger.getInstance(Application.class).error("Access from the event dispatch thread is not allowed");
  }
}

// Stand-in for the host IDE's modality state of UI work; the stand-in application has only one.
package com.intellij.openapi.application;

public final class ModalityState {
  private static final ModalityState DEFAULT = new ModalityState();

  public static ModalityState defaultModalityState() {
    return DEFAULT;
  }
}

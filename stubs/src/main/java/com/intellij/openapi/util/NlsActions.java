// Stand-in for the host IDE's localization markers of action texts.
package com.intellij.openapi.util;

public final class NlsActions {
  public @interface ActionText {
  }
}

// Stand-in for the host IDE's UI helpers.
package com.intellij.util.ui;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public final class UIUtil {
  public static <T> void putClientProperty(JComponent component, Key<T> key, T value) {
    component.putClientProperty(key, value);
  }
}

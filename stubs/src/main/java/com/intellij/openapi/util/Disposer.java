// Stand-in for the host IDE's disposal helper.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

public final class Disposer {
  public static void dispose(Disposable disposable) {
    disposable.dispose();
  }
}

// Stand-in for the host IDE's UI scaling (no scaling here).
package com.intellij.util.ui;

public final class JBUI {
  public static int scale(int i) {
    return i;
  }
}

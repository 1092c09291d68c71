// Stand-in for the host IDE's text style of a tree or list fragment.
package com.intellij.ui;

import java.awt.Font;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN);
  private final int style;

  public SimpleTextAttributes(int style) {
    this.style = style;
  }

  public int getFontStyle() {
    return style;
  }
}

// Stand-in for the host IDE's text style of a tree or list fragment (plain text here).
package com.intellij.ui;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes();
}

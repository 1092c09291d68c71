// Stand-in for the host IDE's presentation of a tree node: text fragments and an icon.
package com.intellij.ide.projectView;

import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;

public class PresentationData {
  private final StringBuilder text = new StringBuilder();
  private Icon icon;

  public void addText(String fragment, SimpleTextAttributes attributes) {
    text.append(fragment);
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public Icon getIcon() {
    return icon;
  }

  public String getPresentableText() {
    return text.toString();
  }
}

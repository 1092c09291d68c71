// Stand-in for the host IDE's blank icon; every host icon here is one.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class EmptyIcon implements Icon {
  public static final Icon ICON_16 = new EmptyIcon();

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    return 16;
  }

  @Override
  public int getIconHeight() {
    return 16;
  }
}

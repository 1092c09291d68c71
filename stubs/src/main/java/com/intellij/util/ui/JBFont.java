// Stand-in for the host IDE's fonts: the look and feel's label font.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Font;

public class JBFont extends Font {
  private JBFont(Font font) {
    super(font);
  }

  public static JBFont label() {
    return new JBFont(UIManager.getFont("Label.font"));
  }
}

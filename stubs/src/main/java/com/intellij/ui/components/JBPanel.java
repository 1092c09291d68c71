// Stand-in for the host IDE's panel.
package com.intellij.ui.components;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBPanel<T extends JBPanel<T>> extends JPanel {
  public JBPanel(LayoutManager layout) {
    super(layout);
  }
}

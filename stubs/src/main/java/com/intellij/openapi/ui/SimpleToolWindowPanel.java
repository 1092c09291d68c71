// Stand-in for the host IDE's tool window panel: content in the centre, toolbar on top or at the left.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.DataProvider;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class SimpleToolWindowPanel extends JPanel implements DataProvider {
  private final boolean vertical;
  private JComponent toolbar;

  public SimpleToolWindowPanel(boolean vertical) {
    super(new BorderLayout());
    this.vertical = vertical;
  }

  public JComponent getToolbar() {
    return toolbar;
  }

  public void setToolbar(JComponent toolbar) {
    if (this.toolbar != null) remove(this.toolbar);
    this.toolbar = toolbar;
    if (toolbar != null) add(toolbar, vertical ? BorderLayout.NORTH : BorderLayout.WEST);
  }

  public void setContent(JComponent content) {
    add(content, BorderLayout.CENTER);
  }

  public JComponent getComponent() {
    return this;
  }

  @Override
  public Object getData(String dataId) {
    return null;
  }
}

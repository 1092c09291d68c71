// Stand-in for the host IDE's tab of a tool window.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
  private final JComponent component;
  private final String displayName;
  private boolean closeable = true;

  Content(JComponent component, String displayName) {
    this.component = component;
    this.displayName = displayName;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getDisplayName() {
    return displayName;
  }

  public boolean isCloseable() {
    return closeable;
  }

  public void setCloseable(boolean closeable) {
    this.closeable = closeable;
  }
}

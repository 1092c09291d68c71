// Stand-in for the host IDE's tool window: its tabs are shown in a frame of their own.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.JFrame;
import java.awt.GraphicsEnvironment;

public class ToolWindow {
  private final String id;
  private final ContentManager contentManager = new ContentManager();
  private boolean available;
  private boolean visible;
  private boolean active;
  private JFrame frame;

  public ToolWindow(String id) {
    this.id = id;
  }

  public ContentManager getContentManager() {
    return contentManager;
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public void setAvailable(boolean available, Runnable runnable) {
    this.available = available;
    if (runnable != null) runnable.run();
  }

  /**
   * Showing opens a frame of its own, or none when headless; the IDE docks the window in the
   * project frame.
   */
  public void show() {
    visible = true;
    if (GraphicsEnvironment.isHeadless()) return;
    if (frame == null) {
      frame = new JFrame(id);
      frame.add(contentManager.getComponent());
      frame.setSize(1000, 600);
    }
    frame.setVisible(true);
  }

  public void activate(Runnable runnable) {
    active = true;
    if (runnable != null) runnable.run();
  }

  public boolean isActive() {
    return active;
  }

  public boolean isVisible() {
    return visible;
  }

  public JFrame getFrame() {
    return frame;
  }
}

// Stand-in for the host IDE's tool windows of a project.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ToolWindowManager {
  private final Map<String, ToolWindow> toolWindows = new ConcurrentHashMap<>();

  public ToolWindowManager(Project project) {
  }

  public ToolWindow getToolWindow(String id) {
    return toolWindows.get(id);
  }

  /** Registers a tool window, as the plugin.xml entry does. */
  public ToolWindow registerToolWindow(String id) {
    return toolWindows.computeIfAbsent(id, ToolWindow::new);
  }
}

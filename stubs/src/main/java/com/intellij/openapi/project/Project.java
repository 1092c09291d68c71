// Stand-in for the host IDE's project: a named service container with a base folder.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  String getProjectFilePath();
}

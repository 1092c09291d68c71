// Stand-in for the host IDE's module: a named service container inside a project.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;

public interface Module extends ComponentManager {
  String getName();

  Project getProject();

  boolean isLoaded();

  String getModuleFilePath();
}

// Stand-in for the host IDE's module.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.components.ComponentManagerImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class ModuleImpl extends ComponentManagerImpl implements Module {
  private final Project project;
  private final String name;
  private final String moduleFilePath;

  public ModuleImpl(Project project, String name, String moduleFilePath) {
    this.project = project;
    this.name = name;
    this.moduleFilePath = moduleFilePath;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public boolean isLoaded() {
    return !isDisposed();
  }

  @Override
  public String getModuleFilePath() {
    return moduleFilePath;
  }

  @Override
  public String toString() {
    return "Module " + name;
  }
}

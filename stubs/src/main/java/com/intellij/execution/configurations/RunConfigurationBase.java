// Stand-in for the host IDE's run configuration: a named set of run settings in a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

public abstract class RunConfigurationBase<T> extends UserDataHolderBase {
  private final Project project;
  private final String name;

  protected RunConfigurationBase(Project project, String name) {
    this.project = project;
    this.name = name;
  }

  public Project getProject() { return project; }

  public String getName() { return name; }

  @Override
  public String toString() { return name; }
}

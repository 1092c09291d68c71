// Stand-in for the host IDE's scope of an analysis: a whole project, or some of its modules.
package com.intellij.analysis;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

public class AnalysisScope {
  private final Project project;
  private final List<Module> modules;

  public AnalysisScope(Project project) {
    this.project = project;
    this.modules = null;
  }

  public AnalysisScope(Module... modules) {
    this.project = modules[0].getProject();
    this.modules = Arrays.asList(modules);
  }

  public Project getProject() {
    return project;
  }

  public boolean containsModule(Module module) {
    return modules == null || modules.contains(module);
  }
}

// Stand-in for the host IDE's model of a project's Gradle build files; the host registers each
// module's parsed build model.
package com.android.tools.idea.gradle.dsl.api;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectBuildModel {
  private final Map<Module, GradleBuildModel> modules = new ConcurrentHashMap<>();

  public static ProjectBuildModel get(Project project) {
    return project.getService(ProjectBuildModel.class);
  }

  public GradleBuildModel getModuleBuildModel(Module module) {
    return modules.get(module);
  }

  public void setModuleBuildModel(Module module, GradleBuildModel model) {
    modules.put(module, model);
  }
}

// Stand-in for the host IDE's lookup of the IDE parts made by an import.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

public class ProjectStructureHelper {
  public Module findIdeModule(String ideModuleName, Project project) {
    return ModuleManager.getInstance(project).findModuleByName(ideModuleName);
  }
}

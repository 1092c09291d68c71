// Stand-in for the host IDE's module list of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleManager {
  private final Project project;
  private final List<Module> modules = new CopyOnWriteArrayList<>();

  public ModuleManager(Project project) {
    this.project = project;
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module[] getModules() {
    return modules.toArray(new Module[0]);
  }

  public Module findModuleByName(String name) {
    for (Module module : modules) {
      if (module.getName().equals(name)) return module;
    }
    return null;
  }

  /** Creates a module named after its file, as the host does for a new .iml file. */
  public Module newModule(String filePath, String moduleTypeId) {
    String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
    String name = fileName.endsWith(".iml") ? fileName.substring(0, fileName.length() - 4) : fileName;
    Module module = new ModuleImpl(project, name, filePath);
    modules.add(module);
    return module;
  }
}

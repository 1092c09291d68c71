// Stand-in for the host IDE's file index: a file belongs to the module whose content root holds it.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Picks the module with the deepest content root above the file by path; ties keep the first
 * module found, and no match gives null.
 */
public class ProjectFileIndex {
  private final Project project;

  public ProjectFileIndex(Project project) {
    this.project = project;
  }

  public static ProjectFileIndex getInstance(Project project) {
    return project.getService(ProjectFileIndex.class);
  }

  public Module getModuleForFile(VirtualFile file) {
    Module found = null;
    int depth = -1;
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (file.toNioPath().startsWith(root.toNioPath()) && root.toNioPath().getNameCount() > depth) {
          found = module;
          depth = root.toNioPath().getNameCount();
        }
      }
    }
    return found;
  }
}

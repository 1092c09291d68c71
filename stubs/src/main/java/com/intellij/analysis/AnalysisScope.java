// Stand-in for the host IDE's scope of an analysis: a whole project, or some of its modules.
package com.intellij.analysis;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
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

  /** Hands each file under the content roots of the scope's modules to the processor, until it returns false. */
  public void accept(Processor<? super VirtualFile> processor) {
    List<Module> scopeModules = modules != null ? modules : Arrays.asList(ModuleManager.getInstance(project).getModules());
    for (Module module : scopeModules) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (!walk(root, processor)) return;
      }
    }
  }

  private static boolean walk(VirtualFile file, Processor<? super VirtualFile> processor) {
    if (!file.isDirectory()) return processor.process(file);
    for (VirtualFile child : file.getChildren()) {
      if (!walk(child, processor)) return false;
    }
    return true;
  }
}

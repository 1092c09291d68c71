// Stand-in for the host IDE's listener of module changes.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.util.Function;

import java.util.List;

public interface ModuleListener {
  default void moduleAdded(Project project, Module module) {
  }

  default void moduleRemoved(Project project, Module module) {
  }

  default void modulesRenamed(Project project, List<? extends Module> modules, Function<? super Module, String> oldNameProvider) {
  }
}

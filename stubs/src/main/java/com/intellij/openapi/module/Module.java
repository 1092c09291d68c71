// Stand-in for the host IDE's module: a named service container inside a project.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;

public interface Module extends ComponentManager {
  default com.intellij.openapi.vfs.VirtualFile getModuleFile() {
    return null;
  }

  /** The classes of this module (the short-names cache knows which). */
  default com.intellij.psi.search.GlobalSearchScope getModuleScope() {
    return new com.intellij.psi.search.GlobalSearchScope(this) {};
  }

  String getName();

  Project getProject();

  boolean isLoaded();

  String getModuleFilePath();
}

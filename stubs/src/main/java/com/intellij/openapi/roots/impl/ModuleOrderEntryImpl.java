// Stand-in for the host IDE's module dependency entry.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.ModuleOrderEntry;

public class ModuleOrderEntryImpl implements ModuleOrderEntry {
  private final String moduleName;
  private final Module module;
  private final DependencyScope scope;

  /** module is null when no module of that name is loaded. */
  public ModuleOrderEntryImpl(String moduleName, Module module, DependencyScope scope) {
    this.moduleName = moduleName;
    this.module = module;
    this.scope = scope;
  }

  @Override
  public Module getModule() { return module; }

  @Override
  public String getModuleName() { return moduleName; }

  @Override
  public DependencyScope getScope() { return scope; }

  @Override
  public String getPresentableName() { return moduleName; }
}

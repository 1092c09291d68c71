// Stand-in for the host IDE's navigation to a module's settings.
package com.intellij.openapi.module;

import com.intellij.pom.Navigatable;

public class ModuleNavigatable implements Navigatable {
  private final Module module;

  public ModuleNavigatable(Module module) {
    this.module = module;
  }

  @Override
  public void navigate(boolean requestFocus) {
    System.out.println("navigate -> module " + module.getName());
  }
}

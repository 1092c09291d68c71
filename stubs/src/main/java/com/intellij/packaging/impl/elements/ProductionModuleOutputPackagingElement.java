// Stand-in for the host IDE's compiled production output of a module in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;

public class ProductionModuleOutputPackagingElement extends PackagingElement<Object> {
  private final String moduleName;

  public ProductionModuleOutputPackagingElement(String moduleName) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }

  @Override
  public String toString() {
    return "module-output " + moduleName;
  }
}

// Stand-in for the host IDE's compiled test output of a module in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;

public class TestModuleOutputPackagingElement extends PackagingElement<Object> {
  private final String moduleName;

  public TestModuleOutputPackagingElement(String moduleName) {
    this.moduleName = moduleName;
  }

  @Override
  public String toString() {
    return "test-module-output " + moduleName;
  }
}

// Stand-in for the host IDE's copy of a directory's content in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;

public class DirectoryCopyPackagingElement extends PackagingElement<Object> {
  private final String directoryPath;

  public DirectoryCopyPackagingElement(String directoryPath) {
    this.directoryPath = directoryPath;
  }

  @Override
  public String toString() {
    return "dir-copy " + directoryPath;
  }
}

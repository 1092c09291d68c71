// Stand-in for the host IDE's directory in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.CompositePackagingElement;

public class DirectoryPackagingElement extends CompositePackagingElement<Object> {
  public DirectoryPackagingElement(String name) {
    super("dir", name);
  }
}

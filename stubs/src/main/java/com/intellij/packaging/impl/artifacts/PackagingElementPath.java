// Stand-in for the host IDE's chain of composites above a layout element.
package com.intellij.packaging.impl.artifacts;

import com.intellij.packaging.elements.CompositePackagingElement;

public class PackagingElementPath {
  private final CompositePackagingElement<?> last;

  PackagingElementPath(CompositePackagingElement<?> last) {
    this.last = last;
  }

  public CompositePackagingElement<?> getLastParent() {
    return last;
  }
}

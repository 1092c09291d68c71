// Stand-in for the host IDE's visitor of layout elements.
package com.intellij.packaging.impl.artifacts;

import com.intellij.packaging.elements.PackagingElement;

public abstract class PackagingElementProcessor<E extends PackagingElement<?>> {
  public abstract boolean process(E element, PackagingElementPath path);
}

// Stand-in for the host IDE's artifact layout element. Its one-line description (toString) is also
// its identity when a parent merges equal children.
package com.intellij.packaging.elements;

public abstract class PackagingElement<S> implements Cloneable {
  public boolean isEqualTo(PackagingElement<?> element) {
    return getClass() == element.getClass() && toString().equals(element.toString());
  }

  public PackagingElementOutputKind getFilesKind(PackagingElementResolvingContext context) {
    return PackagingElementOutputKind.OTHER;
  }

  /** Deep copy. */
  @SuppressWarnings("unchecked")
  public PackagingElement<S> copy() {
    try {
      return (PackagingElement<S>)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Prints this element and, for a composite, its children, one per line. */
  public void print(StringBuilder out, String indent) {
    out.append(indent).append(this).append('\n');
  }
}

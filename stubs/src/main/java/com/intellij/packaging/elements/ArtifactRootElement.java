// Stand-in for the host IDE's root of an exploded (directory) artifact.
package com.intellij.packaging.elements;

public class ArtifactRootElement<S> extends CompositePackagingElement<S> {
  public ArtifactRootElement() {
    super("root", null);
  }
}

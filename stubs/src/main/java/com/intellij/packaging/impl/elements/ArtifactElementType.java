// Stand-in for the host IDE's kind of artifact-reference elements.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElementType;

public class ArtifactElementType extends PackagingElementType<ArtifactPackagingElement> {
  public static final ArtifactElementType ARTIFACT_ELEMENT_TYPE = new ArtifactElementType();

  private ArtifactElementType() {
    super(ArtifactPackagingElement.class);
  }
}

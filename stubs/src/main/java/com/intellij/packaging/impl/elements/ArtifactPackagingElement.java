// Stand-in for the host IDE's reference to another artifact in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.ArtifactPointer;
import com.intellij.packaging.elements.PackagingElement;

public class ArtifactPackagingElement extends PackagingElement<Object> {
  private final ArtifactPointer pointer;

  public ArtifactPackagingElement(Project project, ArtifactPointer pointer) {
    this.pointer = pointer;
  }

  public String getArtifactName() {
    return pointer == null ? null : pointer.getArtifactName();
  }

  @Override
  public String toString() {
    return "artifact-ref " + getArtifactName();
  }
}

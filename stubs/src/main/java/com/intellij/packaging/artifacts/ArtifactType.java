// Stand-in for the host IDE's artifact type: an archive type (with its file extension) or an
// exploded (directory) type.
package com.intellij.packaging.artifacts;

import com.intellij.packaging.elements.ArtifactRootElement;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;

public class ArtifactType {
  private final String id;
  private final String archiveExtension;

  public ArtifactType(String id, String archiveExtension) {
    this.id = id;
    this.archiveExtension = archiveExtension;
  }

  public String getId() {
    return id;
  }

  public CompositePackagingElement<?> createRootElement(String artifactName) {
    return archiveExtension == null ? new ArtifactRootElement<>() : new ArchivePackagingElement(artifactName + "." + archiveExtension);
  }

  @Override
  public String toString() {
    return id;
  }
}

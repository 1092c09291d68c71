// Stand-in for the host IDE's web application artifact types (war archive and exploded war).
package com.intellij.javaee.ui.packaging;

import com.intellij.packaging.artifacts.ArtifactType;

public class WebApplicationArtifactType extends ArtifactType {
  public WebApplicationArtifactType(String id, String archiveExtension) {
    super(id, archiveExtension);
  }
}

// Stand-in for the host IDE's artifact: a named layout of files with an output folder.
package com.intellij.packaging.artifacts;

import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.task.ProjectModelBuildableElement;

public interface Artifact extends ProjectModelBuildableElement {
  String getName();

  ArtifactType getArtifactType();

  CompositePackagingElement<?> getRootElement();

  String getOutputPath();

  ArtifactProperties<?> getProperties(ArtifactPropertiesProvider provider);
}

// Stand-in for the host IDE's artifact.
package com.intellij.packaging.impl.artifacts;

import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.elements.CompositePackagingElement;

public class ArtifactImpl implements ModifiableArtifact {
  private final String name;
  private final ArtifactType type;
  private final CompositePackagingElement<?> rootElement;
  private String outputPath;

  public ArtifactImpl(String name, ArtifactType type, CompositePackagingElement<?> rootElement) {
    this.name = name;
    this.type = type;
    this.rootElement = rootElement;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public ArtifactType getArtifactType() {
    return type;
  }

  @Override
  public CompositePackagingElement<?> getRootElement() {
    return rootElement;
  }

  @Override
  public String getOutputPath() {
    return outputPath;
  }

  @Override
  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }
}

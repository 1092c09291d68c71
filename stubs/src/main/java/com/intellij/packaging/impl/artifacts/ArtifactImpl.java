// Stand-in for the host IDE's artifact.
package com.intellij.packaging.impl.artifacts;

import com.intellij.packaging.artifacts.ArtifactProperties;
import com.intellij.packaging.artifacts.ArtifactPropertiesProvider;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.elements.CompositePackagingElement;

public class ArtifactImpl implements ModifiableArtifact {
  private final String name;
  private final ArtifactType type;
  private final CompositePackagingElement<?> rootElement;
  private String outputPath;
  private final java.util.Map<ArtifactPropertiesProvider, ArtifactProperties<?>> properties = new java.util.HashMap<>();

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

  @Override
  public ArtifactProperties<?> getProperties(ArtifactPropertiesProvider provider) {
    // Null for any provider not set here; the platform creates properties for each provider
    // available for the type when it makes the artifact.
    return properties.get(provider);
  }

  @Override
  public void setProperties(ArtifactPropertiesProvider provider, ArtifactProperties<?> properties) {
    this.properties.put(provider, properties);
  }
}

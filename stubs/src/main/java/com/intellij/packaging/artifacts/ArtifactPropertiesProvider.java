// Stand-in for the host IDE's kind of extra artifact settings, by id.
package com.intellij.packaging.artifacts;

public abstract class ArtifactPropertiesProvider {
  private final String id;

  protected ArtifactPropertiesProvider(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public abstract ArtifactProperties<?> createProperties(ArtifactType artifactType);
}

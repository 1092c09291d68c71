// Stand-in for the host IDE's editable artifact.
package com.intellij.packaging.artifacts;

public interface ModifiableArtifact extends Artifact {
  void setOutputPath(String outputPath);

  void setProperties(ArtifactPropertiesProvider provider, ArtifactProperties<?> properties);
}

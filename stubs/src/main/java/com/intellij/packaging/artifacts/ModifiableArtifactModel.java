// Stand-in for the host IDE's editable set of artifacts, made live by commit().
package com.intellij.packaging.artifacts;

public interface ModifiableArtifactModel {
  ModifiableArtifact addArtifact(String name, ArtifactType type);

  ModifiableArtifact getOrCreateModifiableArtifact(Artifact artifact);

  /** The committed artifact of a modifiable one. */
  Artifact getOriginalArtifact(Artifact artifact);

  boolean isModified();

  void commit();

  void dispose();
}

// Stand-in for the host IDE's editable set of artifacts, made live by commit().
package com.intellij.packaging.artifacts;

public interface ModifiableArtifactModel {
  ModifiableArtifact addArtifact(String name, ArtifactType type);

  boolean isModified();

  void commit();

  void dispose();
}

// Stand-in for the host IDE's reference to an artifact by name.
package com.intellij.packaging.artifacts;

public interface ArtifactPointer {
  String getArtifactName();
}

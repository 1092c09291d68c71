// Stand-in for the host IDE's extra settings that a plug-in keeps on an artifact.
package com.intellij.packaging.artifacts;

public abstract class ArtifactProperties<S> {
  public abstract S getState();
}

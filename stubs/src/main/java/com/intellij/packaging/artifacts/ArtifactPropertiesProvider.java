// Stand-in for the host IDE's kind of extra artifact settings; an artifact keeps its settings by kind.
package com.intellij.packaging.artifacts;

public abstract class ArtifactPropertiesProvider {
}

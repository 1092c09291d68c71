// Stand-in for the host IDE's node of a resolved Maven dependency tree.
package org.jetbrains.idea.maven.model;

import java.util.List;

public record MavenArtifactNode(MavenArtifact artifact, List<MavenArtifactNode> dependencies) {
}

// Stand-in for the host IDE's Maven coordinates of a repository library.
package org.jetbrains.jps.model.library;

public record JpsMavenRepositoryLibraryDescriptor(String groupId, String artifactId, String version) {
}

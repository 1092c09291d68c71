// Stand-in for the host IDE's properties of a library downloaded from a Maven repository.
package org.jetbrains.idea.maven.utils.library;

import com.intellij.openapi.roots.libraries.LibraryProperties;
import org.jetbrains.jps.model.library.JpsMavenRepositoryLibraryDescriptor;

public class RepositoryLibraryProperties extends LibraryProperties<RepositoryLibraryProperties> {
  private final JpsMavenRepositoryLibraryDescriptor descriptor;

  public RepositoryLibraryProperties(String groupId, String artifactId, String version) {
    descriptor = new JpsMavenRepositoryLibraryDescriptor(groupId, artifactId, version);
  }

  public JpsMavenRepositoryLibraryDescriptor getRepositoryLibraryDescriptor() {
    return descriptor;
  }
}

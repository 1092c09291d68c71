// Stand-in for the host Maven support's module model adapter: the "Maven" origin of imported parts.
package org.jetbrains.idea.maven.importing;

import com.intellij.openapi.roots.ProjectModelExternalSource;

public class MavenRootModelAdapter {
  private static final ProjectModelExternalSource MAVEN = new ProjectModelExternalSource() {};

  public static ProjectModelExternalSource getMavenExternalSource() {
    return MAVEN;
  }
}

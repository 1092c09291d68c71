// Stand-in for the host Maven support's project service with its import settings.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.project.Project;

public class MavenProjectsManager {
  private final MavenImportingSettings importingSettings = new MavenImportingSettings();

  public static MavenProjectsManager getInstance(Project project) {
    return project.getService(MavenProjectsManager.class);
  }

  public MavenImportingSettings getImportingSettings() {
    return importingSettings;
  }
}

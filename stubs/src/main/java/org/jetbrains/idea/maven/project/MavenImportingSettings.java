// Stand-in for the host Maven support's import settings.
package org.jetbrains.idea.maven.project;

public class MavenImportingSettings {
  /** Artifact output folders follow Maven's (the default of the settings). */
  public boolean isUseMavenOutput() {
    return true;
  }
}

// Stand-in for the host Maven support's import settings.
package org.jetbrains.idea.maven.project;

public class MavenImportingSettings {
  private boolean useMavenOutput = true;

  public boolean isUseMavenOutput() {
    return useMavenOutput;
  }

  public void setUseMavenOutput(boolean useMavenOutput) {
    this.useMavenOutput = useMavenOutput;
  }
}

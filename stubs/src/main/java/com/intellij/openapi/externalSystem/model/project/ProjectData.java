// Stand-in for the host IDE's imported data of a whole external project.
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public class ProjectData {
  private final String externalName;
  private final String linkedExternalProjectPath;

  /**
   * The owner and IDE project directory are dropped; the platform's ProjectData keeps both.
   */
  public ProjectData(ProjectSystemId owner, String externalName, String ideProjectFileDirectoryPath, String linkedExternalProjectPath) {
    this.externalName = externalName;
    this.linkedExternalProjectPath = linkedExternalProjectPath;
  }

  public String getLinkedExternalProjectPath() { return linkedExternalProjectPath; }

  @Override
  public String toString() { return externalName; }
}

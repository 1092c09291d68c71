// Stand-in for the host IDE's imported data of one linked external project.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.ProjectData;

public class ExternalProjectInfo {
  private final ProjectSystemId projectSystemId;
  private final String externalProjectPath;
  private final DataNode<ProjectData> externalProjectStructure;

  public ExternalProjectInfo(ProjectSystemId projectSystemId, String externalProjectPath, DataNode<ProjectData> externalProjectStructure) {
    this.projectSystemId = projectSystemId;
    this.externalProjectPath = externalProjectPath;
    this.externalProjectStructure = externalProjectStructure;
  }

  public ProjectSystemId getProjectSystemId() { return projectSystemId; }

  public String getExternalProjectPath() { return externalProjectPath; }

  public DataNode<ProjectData> getExternalProjectStructure() { return externalProjectStructure; }
}

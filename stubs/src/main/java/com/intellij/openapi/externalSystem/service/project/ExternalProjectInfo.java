// Stand-in for the host IDE's imported structure of one linked external project.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.project.ProjectData;

public class ExternalProjectInfo {
  private final String externalProjectPath;
  private final DataNode<ProjectData> externalProjectStructure;

  public ExternalProjectInfo(String externalProjectPath, DataNode<ProjectData> externalProjectStructure) {
    this.externalProjectPath = externalProjectPath;
    this.externalProjectStructure = externalProjectStructure;
  }

  public String getExternalProjectPath() {
    return externalProjectPath;
  }

  public DataNode<ProjectData> getExternalProjectStructure() {
    return externalProjectStructure;
  }
}

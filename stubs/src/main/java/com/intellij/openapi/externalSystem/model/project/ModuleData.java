// Stand-in for the host IDE's imported data of one external module.
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ModuleData {
  private final String id;
  private final String externalName;
  private final String linkedExternalProjectPath;
  private final String internalName;
  private String group;
  private String version;
  private List<File> artifacts = List.of();
  private final Map<ExternalSystemSourceType, String> compileOutputPaths = new EnumMap<>(ExternalSystemSourceType.class);

  /**
   * The owner, type id and module file directory are dropped, while the platform's ModuleData
   * keeps them and returns them from its getters.
   */
  public ModuleData(String id, ProjectSystemId owner, String typeId, String externalName, String moduleFileDirectoryPath, String externalConfigPath) {
    this.id = id;
    this.externalName = externalName;
    this.internalName = externalName;
    this.linkedExternalProjectPath = externalConfigPath;
  }

  public String getId() { return id; }

  public String getModuleName() { return externalName; }

  public String getInternalName() { return internalName; }

  public String getLinkedExternalProjectPath() { return linkedExternalProjectPath; }

  public String getGroup() { return group; }

  public void setGroup(String group) { this.group = group; }

  public String getVersion() { return version; }

  public void setVersion(String version) { this.version = version; }

  public List<File> getArtifacts() { return artifacts; }

  public void setArtifacts(List<File> artifacts) { this.artifacts = artifacts; }

  public String getCompileOutputPath(ExternalSystemSourceType type) { return compileOutputPaths.get(type); }

  public void setCompileOutputPath(ExternalSystemSourceType type, String path) { compileOutputPaths.put(type, path); }

  @Override
  public String toString() { return id; }
}

// Stand-in for the host IDE's imported module of an external project.
package com.intellij.openapi.externalSystem.model.project;

public class ModuleData {
  private final String id;
  private final String internalName;
  private final String moduleName;

  public ModuleData(String id, String internalName, String moduleName) {
    this.id = id;
    this.internalName = internalName;
    this.moduleName = moduleName;
  }

  public String getId() {
    return id;
  }

  public String getInternalName() {
    return internalName;
  }

  public String getModuleName() {
    return moduleName;
  }
}

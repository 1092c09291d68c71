// Stand-in for the host IDE's external-system properties of a module.
package com.intellij.openapi.externalSystem;

import com.intellij.openapi.module.Module;

public class ExternalSystemModulePropertyManager {
  private volatile String externalSystemId;
  private volatile String linkedProjectPath;

  public static ExternalSystemModulePropertyManager getInstance(Module module) {
    return module.getService(ExternalSystemModulePropertyManager.class);
  }

  public String getExternalSystemId() {
    return externalSystemId;
  }

  public String getLinkedProjectPath() {
    return linkedProjectPath;
  }

  /** Set by the import of the module's external project. */
  public void setExternalOptions(String externalSystemId, String linkedProjectPath) {
    this.externalSystemId = externalSystemId;
    this.linkedProjectPath = linkedProjectPath;
  }
}

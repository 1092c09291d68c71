// Stand-in for the host IDE's SDK entry.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;

public class ProjectJdkImpl implements Sdk {
  private final SdkTypeId sdkType;
  private final String homePath;
  private final String versionString;

  /**
   * The name is dropped; IntelliJ's SDK keeps it for getName.
   */
  public ProjectJdkImpl(String name, SdkTypeId sdkType, String homePath, String versionString) {
    this.sdkType = sdkType;
    this.homePath = homePath;
    this.versionString = versionString;
  }

  @Override
  public SdkTypeId getSdkType() { return sdkType; }

  @Override
  public String getHomePath() { return homePath; }

  @Override
  public String getVersionString() { return versionString; }
}

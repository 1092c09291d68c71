// Stand-in for the host IDE's JDK kind of SDK.
package com.intellij.openapi.projectRoots;

public final class JavaSdk implements SdkTypeId, JavaSdkType {
  private static final JavaSdk INSTANCE = new JavaSdk();

  public static JavaSdk getInstance() { return INSTANCE; }

  @Override
  public String getVMExecutablePath(Sdk sdk) { return sdk.getHomePath() + "/bin/java"; }
}

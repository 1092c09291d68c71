// Stand-in for the host IDE's SDK (a JDK) registered in the IDE.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  SdkTypeId getSdkType();

  String getHomePath();

  String getVersionString();
}

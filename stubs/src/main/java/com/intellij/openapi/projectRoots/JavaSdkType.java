// Stand-in for the host IDE's SDK kind that runs Java.
package com.intellij.openapi.projectRoots;

public interface JavaSdkType {
  String getVMExecutablePath(Sdk sdk);
}

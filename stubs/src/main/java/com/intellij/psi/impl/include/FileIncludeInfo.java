// Stand-in for the host IDE's entry of the include index: a path one file includes.
package com.intellij.psi.impl.include;

public class FileIncludeInfo {
  public final String path;

  public FileIncludeInfo(String path) {
    this.path = path;
  }
}

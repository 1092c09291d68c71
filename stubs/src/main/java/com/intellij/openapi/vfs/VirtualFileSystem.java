// Stand-in for the host IDE's file system of virtual files.
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
  public abstract VirtualFile findFileByPath(String path);
}

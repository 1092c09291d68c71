// Stand-in for the host IDE's virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil {
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}

// Stand-in for the host IDE's web facet helpers.
package com.intellij.javaee.web;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public final class WebUtil {
  /** Whether the file is one of the roots' directories or lies under one. */
  public static boolean isInsideWebRoots(VirtualFile file, List<WebRoot> roots) {
    for (WebRoot root : roots) {
      VirtualFile dir = root.getFile();
      if (dir != null && (file.getPath() + "/").startsWith(dir.getPath() + "/")) return true;
    }
    return false;
  }
}

// Stand-in for the host IDE's virtual file and url helpers.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class VfsUtilCore {
  /** The deepest folder or file that is an ancestor-or-self of both, or null. */
  public static VirtualFile getCommonAncestor(VirtualFile file1, VirtualFile file2) {
    List<VirtualFile> ancestors = new ArrayList<>();
    for (VirtualFile f = file1; f != null; f = f.getParent()) ancestors.add(f);
    for (VirtualFile f = file2; f != null; f = f.getParent()) {
      if (ancestors.contains(f)) return f;
    }
    return null;
  }

  /** The names below the ancestor down to the file, joined by the separator; null when it is no ancestor. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    StringBuilder path = new StringBuilder();
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      if (f.equals(ancestor)) return path.toString();
      path.insert(0, path.length() == 0 ? f.getName() : f.getName() + separator);
    }
    return null;
  }

  public static String pathToUrl(String path) {
    return "file://" + path.replace('\\', '/');
  }

  /** Strips the protocol: "file:///a/b" gives "/a/b", "jar:///a.jar!/" gives "/a.jar!/". */
  public static String urlToPath(String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  public static String loadText(VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
  }
}

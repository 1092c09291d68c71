// Stand-in for the host IDE's path helpers.
package com.intellij.util;

public final class PathUtil {
  /** The local file of a path or url: protocol and the jar separator "!/" dropped. */
  public static String getLocalPath(String path) {
    int i = path.indexOf("://");
    String result = i < 0 ? path : path.substring(i + 3);
    return result.endsWith("!/") ? result.substring(0, result.length() - 2) : result;
  }

  /** '/'-separated, with "." and ".." resolved. */
  public static String getCanonicalPath(String path) {
    return com.intellij.openapi.util.io.FileUtil.toCanonicalPath(path);
  }

  public static String getFileName(String path) {
    String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    return p.substring(p.lastIndexOf('/') + 1);
  }
}

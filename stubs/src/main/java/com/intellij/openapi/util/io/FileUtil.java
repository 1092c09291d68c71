// Stand-in for the host IDE's file path helpers.
package com.intellij.openapi.util.io;

public class FileUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** Whether a '/'-separated path is absolute on Unix or Windows. */
  public static boolean isAbsolutePlatformIndependent(String path) {
    return path.startsWith("/") || path.matches("^[A-Za-z]:/.*");
  }
}

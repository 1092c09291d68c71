// Stand-in for the host IDE's facts about the running operating system, from os.name.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfoRt {
  private static final String OS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
  public static final boolean isWindows = OS.startsWith("windows");
  public static final boolean isMac = OS.startsWith("mac");
  public static final boolean isLinux = OS.startsWith("linux");
}

// Stand-in for the host IDE's facts about the running operating system, from os.name.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfoRt {
  public static final String OS_NAME = System.getProperty("os.name");
  private static final String OS = OS_NAME.toLowerCase(Locale.ENGLISH);
  public static final boolean isWindows = OS.startsWith("windows");
  public static final boolean isMac = OS.startsWith("mac");
  public static final boolean isLinux = OS.startsWith("linux");
}

// Stand-in for the host IDE's facts about the operating system.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfoRt {
  public static final String OS_NAME = System.getProperty("os.name");
  public static final boolean isLinux = OS_NAME.toLowerCase(Locale.ROOT).startsWith("linux");
  public static final boolean isMac = OS_NAME.toLowerCase(Locale.ROOT).startsWith("mac");
}

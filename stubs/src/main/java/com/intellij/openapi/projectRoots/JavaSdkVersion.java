// Stand-in for the host IDE's Java versions.
package com.intellij.openapi.projectRoots;

public enum JavaSdkVersion {
  JDK_1_8, JDK_9, JDK_10, JDK_11, JDK_12, JDK_13, JDK_14, JDK_15, JDK_16, JDK_17, JDK_18, JDK_19, JDK_20,
  JDK_21, JDK_22, JDK_23, JDK_24, JDK_25;

  public String getDescription() {
    return name().substring(4).replace('_', '.');
  }

  /** The version of a version string such as "17.0.15" or "1.8.0_292"; null if unknown. */
  public static JavaSdkVersion fromVersionString(String versionString) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:1\\.)?(\\d+)").matcher(versionString);
    if (!m.find()) return null;
    String description = m.group(1).equals("8") ? "1.8" : m.group(1);
    for (JavaSdkVersion version : values()) if (version.getDescription().equals(description)) return version;
    return null;
  }
}

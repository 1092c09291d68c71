// Stand-in for the host IDE's architecture of the running JVM, from os.arch.
package com.intellij.util.system;

public enum CpuArch {
  X86, X86_64, ARM64, OTHER;

  public static final CpuArch CURRENT = fromString(System.getProperty("os.arch"));

  /**
   * Unlike the host IDE's enum, this stub has no ARM32, so "arm" gives OTHER.
   */
  private static CpuArch fromString(String arch) {
    return switch (arch == null ? "" : arch.toLowerCase()) {
      case "amd64", "x86_64", "x64" -> X86_64;
      case "x86", "i386", "i486", "i586", "i686" -> X86;
      case "aarch64", "arm64" -> ARM64;
      default -> OTHER;
    };
  }

  public static boolean isIntel64() {
    return CURRENT == X86_64;
  }

  public static boolean isIntel32() {
    return CURRENT == X86;
  }

  public static boolean isArm64() {
    return CURRENT == ARM64;
  }

  public static boolean is32Bit() {
    return CURRENT == X86 || "32".equals(System.getProperty("sun.arch.data.model"));
  }
}

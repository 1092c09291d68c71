// Stand-in for the host IDE's anonymous device id.
package com.intellij.internal.statistic;

public class DeviceIdManager {
  public interface DeviceIdToken {
  }

  public static String getOrGenerateId(DeviceIdToken token, String purpose) {
    return "stub-device-id";
  }
}

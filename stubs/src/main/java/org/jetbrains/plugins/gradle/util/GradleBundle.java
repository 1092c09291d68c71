// Stand-in for the host IDE's Gradle messages: the key with its parameters.
package org.jetbrains.plugins.gradle.util;

import java.util.Arrays;

public class GradleBundle {
  public static String message(String key, Object... params) {
    return key + " " + Arrays.toString(params);
  }
}

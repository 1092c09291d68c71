// Stand-in for the Gradle tooling API's version: compared number by number.
package org.gradle.util;

import java.util.Arrays;

public final class GradleVersion implements Comparable<GradleVersion> {
  private final String version;
  private final int[] numbers;

  private GradleVersion(String version) {
    this.version = version;
    // Unlike Gradle, no string is refused, and "8.0-rc-1" reads as 8.0.1, above 8.0.
    this.numbers = Arrays.stream(version.split("[^0-9]+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
  }

  public static GradleVersion version(String version) {
    return new GradleVersion(version);
  }

  @Override
  public int compareTo(GradleVersion other) {
    for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
      int a = i < numbers.length ? numbers[i] : 0, b = i < other.numbers.length ? other.numbers[i] : 0;
      if (a != b) return Integer.compare(a, b);
    }
    return 0;
  }

  @Override
  public String toString() { return "Gradle " + version; }
}

// Stand-in for the host IDE's manifest settings of an artifact (kept in memory).
package com.intellij.packaging.ui;

import java.util.ArrayList;
import java.util.List;

public class ManifestFileConfiguration {
  private final List<String> classpath = new ArrayList<>();

  public void addToClasspath(List<String> entries) {
    for (String each : entries) if (!classpath.contains(each)) classpath.add(each);
  }
}

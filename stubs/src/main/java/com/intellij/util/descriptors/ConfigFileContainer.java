// Stand-in for the host IDE's deployment descriptors of a facet.
package com.intellij.util.descriptors;

public class ConfigFileContainer {
  private final ConfigFileInfoSet configuration = new ConfigFileInfoSet();

  public ConfigFileInfoSet getConfiguration() {
    return configuration;
  }
}

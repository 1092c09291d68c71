// Stand-in for the host IDE's set of descriptor files: kind and url of each.
package com.intellij.util.descriptors;

import java.util.ArrayList;
import java.util.List;

public class ConfigFileInfoSet {
  private final List<ConfigFileItem> items = new ArrayList<>();

  public void addConfigFile(ConfigFileMetaData metaData, String url) {
    items.add(new ConfigFileItem(metaData.getId(), url));
  }

  public List<ConfigFileItem> getConfigFileInfos() {
    return List.copyOf(items);
  }
}

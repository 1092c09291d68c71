package org.jetbrains.idea.maven.ext.javaee;

import com.intellij.util.descriptors.ConfigFileItem;
import com.intellij.util.descriptors.ConfigFileMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stands for the facet during a workspace import: the source roots and descriptors it gets. */
public class JavaeeFacetImpostor {
  private List<String> sourceRoots = new ArrayList<>();
  private final List<ConfigFileItem> configFileItems = new ArrayList<>();

  public void setSourceRoots(String[] sourceRoots) {
    this.sourceRoots = new ArrayList<>(Arrays.asList(sourceRoots));
  }

  public List<String> getSourceRoots() {
    return sourceRoots;
  }

  /** The descriptor of this kind now is the one at the url. */
  public void replaceConfigFile(ConfigFileMetaData metaData, String url) {
    configFileItems.removeIf(item -> item.getId().equals(metaData.getId()));
    configFileItems.add(new ConfigFileItem(metaData.getId(), url));
  }

  public List<ConfigFileItem> getConfigFileItems() {
    return configFileItems;
  }
}

// Stand-in for the host IDE's descriptor entry of a facet: kind id and file url.
package com.intellij.util.descriptors;

public record ConfigFileItem(String id, String url) {
  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public String toString() {
    return id + " = " + url;
  }
}

// Stand-in for the host IDE's stored web root: directory url and its path inside the web app.
package com.intellij.javaee.web.facet;

public record WebRootData(String directoryUrl, String relativePath) {
  @Override
  public String toString() {
    return directoryUrl + " -> " + relativePath;
  }
}

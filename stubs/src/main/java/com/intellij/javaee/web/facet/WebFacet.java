// Stand-in for the host IDE's web facet: web roots (folders mapped into the web app), web source
// roots and deployment descriptors.
package com.intellij.javaee.web.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.web.WebRoot;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.descriptors.ConfigFileContainer;

import java.util.ArrayList;
import java.util.List;

public class WebFacet extends JavaeeFacet {
  public static final FacetTypeId<WebFacet> ID = new FacetTypeId<>("web");
  private final List<WebRoot> webRoots = new ArrayList<>();
  private final List<String> webSourceRootUrls = new ArrayList<>();
  private final ConfigFileContainer descriptorsContainer = new ConfigFileContainer();

  public WebFacet(Module module, String name, WebFacetConfiguration configuration) {
    super(WebFacetType.getInstance(), module, name, configuration);
  }

  public void addWebRoot(VirtualFile directory, String relativePath) {
    webRoots.add(new WebRoot(directory.getUrl(), relativePath));
  }

  public List<WebRoot> getWebRoots() {
    return List.copyOf(webRoots);
  }

  public void addWebSourceRoot(String url) {
    webSourceRootUrls.add(url);
  }

  public List<String> getWebSourceRootUrls() {
    return List.copyOf(webSourceRootUrls);
  }

  public ConfigFileContainer getDescriptorsContainer() {
    return descriptorsContainer;
  }
}

// Stand-in for the host IDE's web facet type ("web", default name "Web").
package com.intellij.javaee.web.facet;

import com.intellij.javaee.facet.JavaeeFacetType;

public class WebFacetType extends JavaeeFacetType<WebFacet, WebFacetConfiguration> {
  private static final WebFacetType INSTANCE = new WebFacetType();

  private WebFacetType() {
    super(WebFacet.ID, "web", "Web", "WEB-INF/lib");
  }

  public static WebFacetType getInstance() {
    return INSTANCE;
  }

  public String getDefaultUriForDirectory() {
    return "WEB-INF/classes";
  }

  @Override
  public WebFacetConfiguration createDefaultConfiguration() {
    return new WebFacetConfiguration();
  }
}

// Stand-in for the host IDE's web facet.
package com.intellij.javaee.web.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.openapi.module.Module;

public class WebFacet extends JavaeeFacet {
  public static final FacetTypeId<WebFacet> ID = new FacetTypeId<>("web");

  public WebFacet(Module module, String name, WebFacetConfiguration configuration) {
    super(WebFacetType.getInstance(), module, name, configuration);
  }
}

// Stand-in for the host IDE's Java EE application (ear) facet.
package com.intellij.javaee.application.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.openapi.module.Module;

public class JavaeeApplicationFacet extends JavaeeFacet {
  public static final FacetTypeId<JavaeeApplicationFacet> ID = new FacetTypeId<>("javaeeApplication");

  public JavaeeApplicationFacet(Module module, String name, JavaeeApplicationFacetConfiguration configuration) {
    super(JavaeeApplicationFacetType.getInstance(), module, name, configuration);
  }
}

// Stand-in for the host IDE's EJB facet.
package com.intellij.javaee.ejb.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.openapi.module.Module;

public class EjbFacet extends JavaeeFacet {
  public static final FacetTypeId<EjbFacet> ID = new FacetTypeId<>("ejb");

  public EjbFacet(Module module, String name, EjbFacetConfiguration configuration) {
    super(EjbFacetType.getInstance(), module, name, configuration);
  }
}

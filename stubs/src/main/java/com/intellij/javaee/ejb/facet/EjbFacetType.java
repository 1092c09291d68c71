// Stand-in for the host IDE's EJB facet type ("ejb", default name "EJB").
package com.intellij.javaee.ejb.facet;

import com.intellij.javaee.facet.JavaeeFacetType;

public class EjbFacetType extends JavaeeFacetType<EjbFacet, EjbFacetConfiguration> {
  private static final EjbFacetType INSTANCE = new EjbFacetType();

  private EjbFacetType() {
    super(EjbFacet.ID, "ejb", "EJB", "");
  }

  public static EjbFacetType getInstance() {
    return INSTANCE;
  }
}

// Stand-in for the host IDE's Java EE application facet type ("javaeeApplication").
package com.intellij.javaee.application.facet;

import com.intellij.javaee.facet.JavaeeFacetType;

public class JavaeeApplicationFacetType extends JavaeeFacetType<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration> {
  private static final JavaeeApplicationFacetType INSTANCE = new JavaeeApplicationFacetType();

  private JavaeeApplicationFacetType() {
    super(JavaeeApplicationFacet.ID, "javaeeApplication", "JavaEE Application", "");
  }

  public static JavaeeApplicationFacetType getInstance() {
    return INSTANCE;
  }
}

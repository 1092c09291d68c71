// Stand-in for the host IDE's Java EE facet type: where jars of dependencies go inside its artifact.
package com.intellij.javaee.facet;

import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;

public abstract class JavaeeFacetType<F extends JavaeeFacet, C extends JavaeeFacetConfiguration> extends FacetType<F, C> {
  private final String defaultUriForJar;

  protected JavaeeFacetType(FacetTypeId<F> id, String stringId, String presentableName, String defaultUriForJar) {
    super(id, stringId, presentableName);
    this.defaultUriForJar = defaultUriForJar;
  }

  public String getDefaultUriForJar() {
    return defaultUriForJar;
  }
}

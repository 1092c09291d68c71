// Stand-in for the host IDE's Java EE facet.
package com.intellij.javaee.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;

public abstract class JavaeeFacet extends Facet<JavaeeFacetConfiguration> {
  protected JavaeeFacet(FacetType<?, ?> type, Module module, String name, JavaeeFacetConfiguration configuration) {
    super(type, module, name, configuration);
  }
}

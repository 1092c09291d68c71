// Stand-in for the host IDE's Java EE facet settings.
package com.intellij.javaee.facet;

import com.intellij.facet.FacetConfiguration;

public interface JavaeeFacetConfiguration extends FacetConfiguration {
}

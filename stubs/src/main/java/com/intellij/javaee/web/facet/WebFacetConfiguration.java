// Stand-in for the host IDE's web facet settings.
package com.intellij.javaee.web.facet;

import com.intellij.javaee.facet.JavaeeFacetConfiguration;

public class WebFacetConfiguration implements JavaeeFacetConfiguration {
}

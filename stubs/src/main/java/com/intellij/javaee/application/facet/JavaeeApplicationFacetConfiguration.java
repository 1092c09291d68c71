// Stand-in for the host IDE's Java EE application facet settings.
package com.intellij.javaee.application.facet;

import com.intellij.javaee.facet.JavaeeFacetConfiguration;

public class JavaeeApplicationFacetConfiguration implements JavaeeFacetConfiguration {
}

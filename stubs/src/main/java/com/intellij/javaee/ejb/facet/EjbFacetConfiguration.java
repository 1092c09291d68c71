// Stand-in for the host IDE's EJB facet settings.
package com.intellij.javaee.ejb.facet;

import com.intellij.javaee.facet.JavaeeFacetConfiguration;

public class EjbFacetConfiguration implements JavaeeFacetConfiguration {
}

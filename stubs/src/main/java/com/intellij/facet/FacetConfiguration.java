// Stand-in for the host IDE's facet settings.
package com.intellij.facet;

public interface FacetConfiguration {
}

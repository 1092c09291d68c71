// Stand-in for the host IDE's link from facet types to detected framework types (registered by
// the host for the facet types that have a detector).
package com.intellij.framework.detection.impl;

import com.intellij.facet.FacetType;
import com.intellij.framework.detection.FrameworkType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FrameworkDetectionUtil {
  private static final Map<String, FrameworkType> DETECTED = new ConcurrentHashMap<>();

  public static void registerDetector(FacetType<?, ?> facetType, FrameworkType frameworkType) {
    DETECTED.put(facetType.getStringId(), frameworkType);
  }

  public static FrameworkType findFrameworkTypeForFacetDetector(FacetType<?, ?> facetType) {
    return DETECTED.get(facetType.getStringId());
  }
}

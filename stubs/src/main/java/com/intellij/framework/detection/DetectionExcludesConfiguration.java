// Stand-in for the host IDE's framework detection exclusions of a project (a project service).
package com.intellij.framework.detection;

import com.intellij.openapi.project.Project;
import java.util.LinkedHashSet;
import java.util.Set;

public class DetectionExcludesConfiguration {
  private final Set<String> excludedUrls = new LinkedHashSet<>();
  private final Set<FrameworkType> excludedTypes = new LinkedHashSet<>();

  public static DetectionExcludesConfiguration getInstance(Project project) {
    return project.getService(DetectionExcludesConfiguration.class);
  }

  /** Excludes the url from detection of the type, or of every type when it is null. */
  public void addExcludedUrl(String url, FrameworkType type) {
    excludedUrls.add(type == null ? url : url + " (" + type.id() + ")");
  }

  public void addExcludedFramework(FrameworkType type) {
    excludedTypes.add(type);
  }

  public boolean isExcludedFromDetection(FrameworkType type) {
    return excludedTypes.contains(type);
  }
}

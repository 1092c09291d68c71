// Stand-in for the host IDE's Gradle project model.
package org.jetbrains.plugins.gradle.model;

import java.io.File;
import java.util.Map;

public interface ExternalProject {
  String getId();

  File getBuildFile();

  Map<String, ? extends ExternalProject> getChildProjects();
}

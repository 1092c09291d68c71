// Stand-in for the host IDE's tooling extension API: a builder of an import model that runs inside
// the Gradle build.
package org.jetbrains.plugins.gradle.tooling;

import org.gradle.api.Project;

public interface ModelBuilderService {
  boolean canBuild(String modelName);

  Object buildAll(String modelName, Project project);
}

// Stand-in for the host IDE's settings of a linked Gradle project: whether builds go to Gradle.
package org.jetbrains.plugins.gradle.settings;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.Set;

public class GradleProjectSettings {
  /** The linked Gradle project paths whose builds the IDE runs itself; all others go to Gradle. */
  public static final Key<Set<String>> NOT_DELEGATED_PATHS = Key.create("gradle.not.delegated.paths");

  public static boolean isDelegatedBuildEnabled(Project project, String gradleProjectPath) {
    Set<String> notDelegated = project.getUserData(NOT_DELEGATED_PATHS);
    return notDelegated == null || !notDelegated.contains(gradleProjectPath);
  }
}

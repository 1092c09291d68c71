// Stand-in for the host IDE's Gradle constants.
package org.jetbrains.plugins.gradle.util;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

public final class GradleConstants {
  public static final ProjectSystemId SYSTEM_ID = new ProjectSystemId("GRADLE", "Gradle");
}

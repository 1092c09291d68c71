// Stand-in for the host IDE's cache of Gradle project models.
package org.jetbrains.plugins.gradle.service.project.data;

import com.intellij.openapi.externalSystem.model.Key;
import org.jetbrains.plugins.gradle.model.ExternalProject;

public class ExternalProjectDataCache {
  public static final Key<ExternalProject> KEY = Key.create(ExternalProject.class, 100);
}

// Stand-in for the host IDE's editor of Gradle build files. Here it cannot change the file, as happens
// in the host for a declaration it does not understand.
package org.jetbrains.plugins.gradle.dsl;

import com.intellij.buildsystem.model.unified.UnifiedDependency;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class GradleDependencyModificator {
  public GradleDependencyModificator(Project project) {
  }

  public void updateDependency(Module module, UnifiedDependency oldDescriptor, UnifiedDependency newDescriptor) {
  }
}

// Stand-in for the host IDE's Gradle run configuration: the project path and tasks to run.
package org.jetbrains.plugins.gradle.service.execution;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.project.Project;

public class GradleRunConfiguration extends RunConfigurationBase<Object> {
  private final ExternalSystemTaskExecutionSettings settings = new ExternalSystemTaskExecutionSettings();

  public GradleRunConfiguration(Project project, String name) {
    super(project, name);
  }

  public ExternalSystemTaskExecutionSettings getSettings() { return settings; }
}

// Stand-in for the host IDE's older extension that turns an artifact build into Gradle tasks.
package org.jetbrains.plugins.gradle.execution.build;

import com.intellij.openapi.externalSystem.model.execution.ExternalTaskPojo;
import com.intellij.task.ArtifactBuildTask;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

public interface GradleArtifactBuildTasksProvider {
  boolean isApplicable(@NotNull ArtifactBuildTask artifactBuildTask);

  void addArtifactsTargetsBuildTasks(@NotNull ArtifactBuildTask artifactBuildTask,
                                     @NotNull Consumer<ExternalTaskPojo> cleanTasksConsumer,
                                     @NotNull Consumer<ExternalTaskPojo> buildTasksConsumer);
}

/*
 * Turns an IDE artifact build request into Gradle tasks for artifacts imported from a Gradle
 * project. isApplicable accepts only artifacts whose Gradle properties hold a non-empty external
 * project path. addArtifactsTargetsBuildTasks reads that path and passes tasks to the two
 * consumers: cleanWar and war for web application artifacts, cleanEar and ear for Java EE
 * application artifacts.
 */
package org.jetbrains.plugins.gradle.service.project.data.javaee;

import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.openapi.externalSystem.model.execution.ExternalTaskPojo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactProperties;
import com.intellij.task.ArtifactBuildTask;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.gradle.execution.build.GradleArtifactBuildTasksProvider;

public class JeeArtifactBuildTasksProvider implements GradleArtifactBuildTasksProvider {
  @Override
  public boolean isApplicable(@NotNull ArtifactBuildTask artifactBuildTask) {
    ArtifactProperties properties = artifactBuildTask.getArtifact().getProperties(GradleArtifactPropertiesProvider.getInstance());
    // The state is checked by type as well as for null, so properties with another state type are
    // rejected.
    return properties != null
           && properties.getState() instanceof GradleArtifactProperties
           && StringUtil.isNotEmpty(((GradleArtifactProperties)properties.getState()).getExternalProjectPath());
  }

  @Override
  public void addArtifactsTargetsBuildTasks(@NotNull ArtifactBuildTask artifactBuildTask,
                                            @NotNull Consumer<ExternalTaskPojo> cleanTasksConsumer,
                                            @NotNull Consumer<ExternalTaskPojo> buildTasksConsumer) {
    Artifact artifact = artifactBuildTask.getArtifact();
    ArtifactProperties properties = artifact.getProperties(GradleArtifactPropertiesProvider.getInstance());
    // Precondition: isApplicable returned true for this task, since properties is used here
    // without a null check.
    Object state = properties.getState();
    if (state instanceof GradleArtifactProperties) {
      String projectPath = ((GradleArtifactProperties)state).getExternalProjectPath();
      // The web check runs first, so a type matching both checks gets war tasks. Any other
      // artifact type adds no tasks.
      if (WebArtifactUtil.getInstance().isWebApplication(artifact.getArtifactType())) {
        // On incremental builds the clean task is skipped, so only the build task is queued.
        if (!artifactBuildTask.isIncrementalBuild()) {
          cleanTasksConsumer.consume(new ExternalTaskPojo("cleanWar", projectPath, null));
        }
        buildTasksConsumer.consume(new ExternalTaskPojo("war", projectPath, null));
      }
      else if (JavaeeArtifactUtil.getInstance().isJavaeeApplication(artifact.getArtifactType())) {
        if (!artifactBuildTask.isIncrementalBuild()) {
          cleanTasksConsumer.consume(new ExternalTaskPojo("cleanEar", projectPath, null));
        }
        buildTasksConsumer.consume(new ExternalTaskPojo("ear", projectPath, null));
      }
    }
  }
}

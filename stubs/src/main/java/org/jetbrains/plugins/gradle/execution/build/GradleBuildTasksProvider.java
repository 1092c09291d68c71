// Stand-in for the host IDE's extension that turns a build task into Gradle tasks and init scripts.
package org.jetbrains.plugins.gradle.execution.build;

import com.intellij.openapi.externalSystem.model.execution.ExternalTaskPojo;
import com.intellij.task.BuildTask;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.gradle.service.task.VersionSpecificInitScript;

import java.util.function.BiConsumer;

public interface GradleBuildTasksProvider {
  boolean isApplicable(@NotNull BuildTask buildTask);

  void addBuildTasks(@NotNull BuildTask buildTask,
                     @NotNull Consumer<ExternalTaskPojo> buildTasksConsumer,
                     @NotNull BiConsumer<String, VersionSpecificInitScript> initScriptConsumer);
}

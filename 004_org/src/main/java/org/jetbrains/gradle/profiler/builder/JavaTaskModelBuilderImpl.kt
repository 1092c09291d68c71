package org.jetbrains.gradle.profiler.builder

import org.gradle.api.Project
import org.gradle.api.tasks.JavaExec
import org.gradle.api.tasks.testing.Test
import org.jetbrains.gradle.profiler.model.JavaTask
import org.jetbrains.gradle.profiler.model.JavaTasksModel
import org.jetbrains.plugins.gradle.tooling.ModelBuilderService

/** Runs inside the Gradle build at import: reports the JavaExec and Test tasks of every project. */
class JavaTaskModelBuilderImpl : ModelBuilderService {
  override fun canBuild(modelName: String) = modelName == JavaTasksModel::class.java.name

  override fun buildAll(modelName: String, project: Project): JavaTasksModel =
    JavaTasksModel(project.allprojects.flatMap { it.tasks }.filter { it is JavaExec || it is Test }.map { JavaTask(it.name, it.path, it is JavaExec) })
}

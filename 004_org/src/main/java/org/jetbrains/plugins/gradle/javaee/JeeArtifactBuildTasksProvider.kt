package org.jetbrains.plugins.gradle.javaee

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.externalSystem.model.execution.ExternalTaskPojo
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactManager
import com.intellij.packaging.artifacts.ArtifactProperties
import com.intellij.task.BuildTask
import com.intellij.task.ProjectModelBuildTask
import com.intellij.util.Consumer
import java.util.function.BiConsumer
import org.jetbrains.plugins.gradle.execution.build.GradleBuildTasksProvider
import org.jetbrains.plugins.gradle.service.task.VersionSpecificInitScript
import org.jetbrains.plugins.gradle.settings.GradleProjectSettings

/**
 * Supplies the Gradle tasks for building an artifact. It applies only to artifacts that carry
 * Gradle artifact properties whose external project path has delegated build enabled.
 */
internal class JeeArtifactBuildTasksProvider : GradleBuildTasksProvider {
    override fun isApplicable(buildTask: BuildTask): Boolean {
        if (buildTask !is ProjectModelBuildTask) return false
        val artifact = buildTask.buildableElement as? Artifact ?: return false
        val instance = GradleArtifactPropertiesProvider.getInstance() ?: return false
        val artifactProperties = artifact.getProperties(instance)
        if (artifactProperties == null || artifactProperties.state !is GradleArtifactProperties) return false
        // The artifact holds no project reference, so each open project looks the artifact up by
        // name and the result is compared to this instance. If no open project owns it, the
        // provider does not apply.
        val project = ReadAction.compute<Project?, RuntimeException> {
            ProjectManager.getInstance().openProjects.firstOrNull { artifact == ArtifactManager.getInstance(it).findArtifact(artifact.name) }
        } ?: return false
        val state = artifactProperties.state as GradleArtifactProperties
        val projectPath = state.externalProjectPath
        // An empty or null project path means there is no Gradle project to delegate to.
        return StringUtil.isNotEmpty(projectPath) && GradleProjectSettings.isDelegatedBuildEnabled(project, projectPath)
    }

    override fun addBuildTasks(buildTask: BuildTask,
                               buildTasksConsumer: Consumer<ExternalTaskPojo>,
                               initScriptConsumer: BiConsumer<String, VersionSpecificInitScript>) {
        if (buildTask !is ProjectModelBuildTask) return
        val artifact = buildTask.buildableElement as? Artifact ?: return
        val artifactProperties: ArtifactProperties<*>
        artifactProperties = JavaeeProjectDataService.getGradleArtifactProperties(artifact) ?: return
        val state = artifactProperties.state as GradleArtifactProperties? ?: return
        val projectPath = state.externalProjectPath
        // Both init scripts are registered for the same path. Their version checks are
        // complementary, so exactly one applies for any Gradle version.
        initScriptConsumer.accept(projectPath, VersionSpecificInitScript(EXPLODED_ARTIFACT_LAZY_API) { it >= GRADLE_V51 })
        initScriptConsumer.accept(projectPath, VersionSpecificInitScript(EXPLODED_ARTIFACT_EAGER_API) { it < GRADLE_V51 })
        // A full rebuild sends the clean task before the build task, so clean is consumed first.
        if (!buildTask.isIncrementalBuild) {
            val cleanByTaskPath = state.cleanByTaskPath
            addBuildTasksSend(buildTasksConsumer, projectPath, cleanByTaskPath)
        }
        val buildByTaskPath = state.buildByTaskPath
        addBuildTasksSend(buildTasksConsumer, projectPath, buildByTaskPath)
    }

    private fun addBuildTasksSend(consumer: Consumer<ExternalTaskPojo>,
                                  projectPath: String,
                                  name: String) {
        consumer.consume(ExternalTaskPojo(name, projectPath, null))
    }
}

/*
 * Lets Gradle run IntelliJ artifact builds for artifacts that carry Gradle artifact properties.
 * isApplicable accepts an artifact build task only if its properties hold a
 * GradleArtifactProperties state, an open project owns the artifact, and delegated build is
 * enabled for the stored external project path. addBuildTasks then registers two init scripts for
 * that path, each limited to one side of the Gradle 5.1 boundary. It also emits task entries: a
 * clean task for non-incremental builds, then the build task. The scripts add war_exploded and
 * ear_exploded Sync tasks to projects that do not already define them.
 */
package org.jetbrains.plugins.gradle.javaee

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.externalSystem.model.execution.ExternalTaskPojo
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.packaging.artifacts.Artifact
import com.intellij.packaging.artifacts.ArtifactManager
import com.intellij.task.BuildTask
import com.intellij.task.ProjectModelBuildTask
import com.intellij.util.Consumer
import java.util.function.BiConsumer
import org.gradle.util.GradleVersion
import org.jetbrains.plugins.gradle.execution.build.GradleBuildTasksProvider
import org.jetbrains.plugins.gradle.service.task.VersionSpecificInitScript
import org.jetbrains.plugins.gradle.settings.GradleProjectSettings

internal class JeeArtifactBuildTasksProvider : GradleBuildTasksProvider {
    override fun isApplicable(buildTask: BuildTask): Boolean {
        // Only project-model tasks whose buildable element is an Artifact can qualify; any other
        // kind of task returns false right away.
        if (buildTask !is ProjectModelBuildTask) return false
        val artifact = buildTask.buildableElement as? Artifact ?: return false
        val instance = GradleArtifactPropertiesProvider.getInstance() ?: return false
        val artifactProperties = artifact.getProperties(instance)
        // A properties object whose state is some other type is rejected, so the later cast to
        // GradleArtifactProperties cannot fail.
        if (artifactProperties == null || artifactProperties.state !is GradleArtifactProperties) return false
        // Runs under a read action and asks each open project's ArtifactManager for an artifact of
        // the same name. It keeps the first project whose result equals this artifact, so an
        // artifact found in no open project is not applicable.
        val project = ReadAction.compute<Project?, RuntimeException> {
            ProjectManager.getInstance().openProjects.firstOrNull { artifact == ArtifactManager.getInstance(it).findArtifact(artifact.name) }
        } ?: return false
        val state = artifactProperties.state as GradleArtifactProperties
        val projectPath = state.externalProjectPath
        // A null or empty external path returns false before the delegated-build setting is looked
        // up.
        return StringUtil.isNotEmpty(projectPath) && GradleProjectSettings.isDelegatedBuildEnabled(project, projectPath)
    }

    override fun addBuildTasks(buildTask: BuildTask,
                               buildTasksConsumer: Consumer<ExternalTaskPojo>,
                               initScriptConsumer: BiConsumer<String, VersionSpecificInitScript>) {
        if (buildTask !is ProjectModelBuildTask) return
        val artifact = buildTask.buildableElement as? Artifact ?: return
        // Returns with nothing registered if the artifact has no Gradle properties or their state
        // is null.
        val artifactProperties = JavaeeProjectDataService.getGradleArtifactProperties(artifact) ?: return
        val state = artifactProperties.state as GradleArtifactProperties? ?: return
        val projectPath = state.externalProjectPath
        // The two predicates split every version at 5.1, so exactly one script applies to a given
        // Gradle version. For example, 5.0 gets the eager script, while 5.1 and 6.0 get the lazy
        // one.
        initScriptConsumer.accept(projectPath, VersionSpecificInitScript(EXPLODED_ARTIFACT_LAZY_API) { it >= GRADLE_V51 })
        initScriptConsumer.accept(projectPath, VersionSpecificInitScript(EXPLODED_ARTIFACT_EAGER_API) { it < GRADLE_V51 })
        // A non-incremental build sends the clean task before the build task, so the consumer
        // receives clean then build. An incremental build sends only the build task.
        if (!buildTask.isIncrementalBuild) {
            addBuildTasksSend(buildTasksConsumer, projectPath, state.cleanByTaskPath)
        }
        addBuildTasksSend(buildTasksConsumer, projectPath, state.buildByTaskPath)
    }

    private fun addBuildTasksSend(consumer: Consumer<ExternalTaskPojo>,
                                  projectPath: String,
                                  name: String) {
        // Each entry pairs the stored task path with the external project path, so the task runs
        // in that Gradle project. The third constructor argument is null.
        consumer.consume(ExternalTaskPojo(name, projectPath, null))
    }
}

/**
 * Boundary version for the init-script predicates; version 5.1 itself falls on the lazy-API side.
 */
internal val GRADLE_V51: GradleVersion = GradleVersion.version("5.1")

/*
 * Init script that registers the exploded artifact tasks lazily, via the task configuration avoidance API.
 */
internal const val EXPLODED_ARTIFACT_LAZY_API =
  """
def findNamed(Project p, String name) {
  try {
    return p.tasks.named(name)
  } catch (UnknownTaskException ignore) {}
  return null
} 
      
allprojects {
  afterEvaluate { Project p ->
    try {
      def userDefinedExplodedTask = findNamed(p, "war_exploded")
      if (!userDefinedExplodedTask) {
        def warTask = p.tasks.named("war")
        if (warTask) {
          def warTaskProvider = p.tasks.register("war_exploded", Sync) {
            def warTaskResolved = warTask.get()
            if (warTaskResolved instanceof War) {
               into "${'$'}{buildDir}/libs/exploded/${'$'}{war.getArchiveFileName().get()}"
               with war
            }
          }
          warTaskProvider.configure { t ->
             t.setDependsOn(warTask.get().getDependsOn())
          }
        }
      }
    } catch(UnknownTaskException ignore) {}

    try {
      def userDefinedExplodedTask = findNamed(p, "ear_exploded")
      if (!userDefinedExplodedTask) {
        def earTask = p.tasks.named("ear")
        if (earTask) {
          def earTaskProvider = p.tasks.register("ear_exploded", Sync) {
            def earTaskResolved = earTask.get()
            if (earTaskResolved instanceof Ear) {          
              into "${'$'}{buildDir}/libs/exploded/${'$'}{ear.getArchiveFileName().get()}"
              with ear
            }
          }
          earTaskProvider.configure { t ->
             t.setDependsOn(earTask.get().getDependsOn())
          }
        }
      }
    } catch(UnknownTaskException ignore) {}
  }
}
"""

/*
 * Init script that creates the exploded artifact tasks eagerly, for Gradle versions before 5.1.
 */
internal const val EXPLODED_ARTIFACT_EAGER_API =
  """
def findNamed(Project p, String name) {
  try {
    return p.tasks.getByName(name)
  } catch (UnknownTaskException ignore) {}
  return null
} 

allprojects {  
  afterEvaluate { Project p ->
    try {
      def userDefinedExplodedTask = findNamed(p, "war_exploded")
      if (!userDefinedExplodedTask) {
        def warTask = p.tasks.getByName("war")
        if (warTask != null && warTask instanceof War) {
          def warExploded = p.tasks.create("war_exploded", Sync) {
            into "${'$'}{buildDir}/libs/exploded/${'$'}{war.getArchiveName()}"
            with war
          }
          warExploded.setDependsOn(warTask.getDependsOn())
        }
      }
    } catch(UnknownTaskException ignore) {}

    try {
      def userDefinedExplodedTask = findNamed(p, "ear_exploded")
        if (!userDefinedExplodedTask) {
        def earTask = p.tasks.getByName("ear")
        if (earTask != null && earTask instanceof Ear) {
          def earExploded = p.tasks.create("ear_exploded", Sync) {
            into "${'$'}{buildDir}/libs/exploded/${'$'}{ear.getArchiveName()}"
            with ear
          }
          earExploded.setDependsOn(earTask.getDependsOn())
        }
      }
    } catch(UnknownTaskException ignore) {}
  }
}
"""

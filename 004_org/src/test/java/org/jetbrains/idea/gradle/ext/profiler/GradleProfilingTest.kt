/*
 * Tests the Gradle side of profiling: importing Java task data, the JFR init script, and how
 * profiling run configurations pick and follow their target task. The helpers build a DataNode
 * tree for a project at /p and run the resolver extension over each module, with or without a
 * JavaTasksModel. They then register the tree with ProjectDataManager so that run configurations
 * find it. A minimal Gradle Project lets the real model builder compute that model from task
 * classes. Every test builds fresh projects, and the test that adds a JDK removes it at the end.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.build.events.StartEventImpl
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.process.OSProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.ModuleData
import com.intellij.openapi.externalSystem.model.project.ProjectData
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.TaskData
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.intellij.profiler.ultimate.StartedProfilerProcesses
import com.intellij.profiler.ultimate.async.AGENT_CONFIGURATION_KEY
import com.intellij.profiler.ultimate.async.AsyncProfilerProcess
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase
import com.intellij.profiler.ultimate.jfr.JFRProfilerProcess
import com.intellij.profiler.ultimate.jfr.RECORDING_CONFIGURATION_KEY
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState
import org.gradle.tooling.model.idea.IdeaModule
import org.jetbrains.gradle.profiler.model.JavaTask
import org.jetbrains.gradle.profiler.model.JavaTasksModel
import org.jetbrains.idea.gradle.ext.profiler.model.JavaTaskData
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration
import org.jetbrains.plugins.gradle.service.project.ProjectResolverContext
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.gradle.api.DefaultTask
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.tasks.JavaExec
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.testing.Test as GradleTest
import org.jetbrains.gradle.profiler.builder.JavaTaskModelBuilderImpl

class GradleProfilingTest {
  private val gradle = GradleConstants.SYSTEM_ID

  /**
   * Returns a resolver extension whose context holds the given JavaTasksModel, or no model at all
   * when null.
   */
  private fun resolver(model: JavaTasksModel?) = ProfilerGradleProjectResolverExtension().apply {
    setProjectResolverContext(ProjectResolverContext().apply { if (model != null) models.addModel(JavaTasksModel::class.java, model) })
  }

  /**
   * Adds a module node under root with one TASK child per name; only a task named test is marked
   * as a test task.
   */
  private fun module(root: DataNode<ProjectData>, id: String, vararg tasks: String) =
    root.createChild(ProjectKeys.MODULE, ModuleData(id, gradle, "JAVA", id, "/p", "/p")).apply {
      tasks.forEach { createChild(ProjectKeys.TASK, TaskData(gradle, it, "/p", null).apply { isTest = it == "test" }) }
    }

  /**
   * Maps each task name to the isJavaExec flags of its JavaTaskData children; an empty list means
   * the task received none.
   */
  private fun javaTaskData(module: DataNode<ModuleData>) =
    module.children.associate { (it.data as TaskData).name to it.children.map { c -> (c.data as JavaTaskData).isJavaExec } }

  /** A project at /p with modules ":" (build) and ":app" (test, run, build), imported with or without Java tasks. */
  private fun project(withJavaTasks: Boolean) = ProjectImpl("p", "/p").also { project ->
    val root = DataNode(ProjectKeys.PROJECT, ProjectData(gradle, "p", "/p", "/p"), null)
    // The model lists test as a non-JavaExec Java task and run as a JavaExec one, both under :app.
    val resolver = resolver(JavaTasksModel(if (withJavaTasks) listOf(JavaTask("test", ":app:test", false), JavaTask("run", ":app:run", true)) else listOf()))
    resolver.populateModuleExtraModels(object : IdeaModule {}, module(root, ":", "build"))
    resolver.populateModuleExtraModels(object : IdeaModule {}, module(root, ":app", "test", "run", "build"))
    // Registering the tree makes it the project's imported Gradle data, which the configurations
    // built below rely on.
    ProjectDataManager.getInstance().updateExternalProjectData(project, ExternalProjectInfo(gradle, "/p", root))
  }

  private fun configuration(withJavaTasks: Boolean, vararg tasks: String) = GradleRunConfiguration(project(withJavaTasks), "run").apply {
    settings.externalProjectPath = "/p"
    settings.taskNames = tasks.toList()
  }

  /**
   * A minimal Gradle Project whose task container delegates to the given tasks and whose
   * getAllprojects returns all, which is lateinit and must be assigned before use.
   */
  class GradleProject(private vararg val tasks: Task) : Project {
    lateinit var all: Set<Project>
    override fun getAllprojects() = all
    override fun getTasks(): TaskContainer = object : TaskContainer, MutableCollection<Task> by tasks.toMutableList() {}
  }

  @Test
  fun `import marks the Java tasks the Gradle build reports, and nothing without a model`() {
    val root = DataNode(ProjectKeys.PROJECT, ProjectData(gradle, "p", "/p", "/p"), null)
    val app = GradleProject(GradleTest("test", ":app:test"), JavaExec("run", ":app:run"), DefaultTask("build", ":app:build"))
    val gradleRoot = GradleProject(JavaExec("run", ":run"))
    app.all = setOf(gradleRoot, app)
    gradleRoot.all = app.all
    // The builder is given the root, whose all set covers both projects, so the model covers :run
    // and the :app tasks.
    val model = JavaTaskModelBuilderImpl().buildAll(JavaTasksModel::class.java.name, gradleRoot)
    val appModule = module(root, ":app", "test", "run", "build")
    val rootModule = module(root, ":", "run")
    resolver(model).populateModuleExtraModels(object : IdeaModule {}, appModule)
    resolver(model).populateModuleExtraModels(object : IdeaModule {}, rootModule)
    // test is a Java task but not JavaExec, run is JavaExec, and build, a DefaultTask, gets no
    // Java task data.
    assertEquals(mapOf("test" to listOf(false), "run" to listOf(true), "build" to listOf()), javaTaskData(appModule))
    assertEquals(mapOf("run" to listOf(true)), javaTaskData(rootModule))
    val other = module(root, ":other", "run")
    resolver(null).populateModuleExtraModels(object : IdeaModule {}, other)
    // Without a model, the task gets no JavaTaskData child.
    assertEquals(mapOf("run" to listOf<Boolean>()), javaTaskData(other))
  }

  @Test
  fun `JFR init script guards the Java version of the named tasks`() {
    // A registered JDK 17 at /jdk17 lets the script map that java binary to version 17.
    val jdk = ProjectJdkImpl("17", JavaSdk.getInstance(), "/jdk17", "17.0.15")
    ProjectJdkTable.getInstance().addJdk(jdk)
    val scripts = mutableListOf<String>()
    val extension = ProfilerGradleProjectResolverExtension()
    // The VM options carry a JFR filename, from which the script derives the .error file it writes
    // on failure.
    extension.enhanceTaskProcessing(mutableListOf("run", ":app:test"), "-Xmx512m -XX:+FlightRecorder -XX:StartFlightRecording=delay=0s,filename=\"/tmp/a.jfr\"") { scripts.add(it) }
    val script = scripts.single()
    val message = ProfilerGradleProjectResolverExtension.OLD_JAVA_MESSAGE
    // The script must check only the named tasks, list the accepted versions starting from 11
    // through 18, write the error file next to the recording and then throw.
    for (part in listOf("if (javaPath.equals(\"/jdk17/bin/java\")) return \"17\"", "[\"run\", \":app:test\"].contains(task.name)",
                        "[\"11\", \"12\", \"13\", \"14\", \"15\", \"16\", \"17\", \"18\"", "new File(\"/tmp/a.jfr.error\").write('$message')",
                        "throw new IllegalStateException(\"$message\")")) {
      assertTrue(part in script, part)
    }
    // Without a filename there is no error file to name, and the script says so in a comment.
    extension.enhanceTaskProcessing(mutableListOf("run"), "-XX:+FlightRecorder -XX:StartFlightRecording=delay=0s") { scripts.add(it) }
    assertTrue("// failed to generate file with error message" in scripts.last())
    extension.enhanceTaskProcessing(mutableListOf("run"), "-XX:StartFlightRecording=filename=\"/tmp/a.jfr\"") { scripts.add(it) }
    extension.enhanceTaskProcessing(mutableListOf("run"), null) { scripts.add(it) }
    // The last two calls add nothing, because one lacks -XX:+FlightRecorder and the other has no
    // options, so only two scripts exist.
    assertEquals(2, scripts.size)
    // Removing the JDK restores the shared JDK table.
    ProjectJdkTable.getInstance().removeJdk(jdk)
  }

  @Test
  fun `Gradle configuration gets the first requested test or JavaExec task as target`() {
    val extension = JFRGradleConfigurationExtension()
    val matching = configuration(true, "clean", "test")
    val params = JavaParameters()
    // Of clean and test, test is the first requested task that is a test or JavaExec task, so its
    // full path, :app:test, becomes the target.
    extension.doUpdateJavaParameters(matching, JFRConfigurationState(), params)
    assertEquals(":app:test", matching.getUserData(targetTaskFqnKey))
    // The second VM parameter is expected to be the recording option, ending in a quoted .jfr
    // filename.
    assertTrue(params.vmParametersList.list[1].endsWith(".jfr\""))
    // doProcessGradleTasks alone also resolves the target: run maps to :app:run and the call
    // returns true.
    assertEquals(":app:run", configuration(true, "run").apply { assertTrue(doProcessGradleTasks()) }.getUserData(targetTaskFqnKey))

    val noMatch = configuration(true, "build")
    val untouched = JavaParameters()
    // build is neither kind of task, so no parameters are added and no target is stored.
    extension.doUpdateJavaParameters(noMatch, JFRConfigurationState(), untouched)
    assertEquals(listOf<String>(), untouched.vmParametersList.list)
    assertNull(noMatch.getUserData(targetTaskFqnKey))

    val noData = configuration(false, "test")
    // When the imported data has no Java task info, processing still returns true but sets
    // noJavaTaskDataInfo.
    assertTrue(noData.doProcessGradleTasks())
    assertEquals(true, noData.getUserData(noJavaTaskDataInfo))
    // A configuration that is not a Gradle one is not applicable to the Gradle JFR extension.
    assertFalse(extension.isApplicableFor(object : com.intellij.execution.configurations.RunConfigurationBase<Any>(noData.project, "java") {}))
  }

  @Test
  fun `profiling starts once when the target task starts`() {
    val configuration = configuration(true, "test")
    val extension = AsyncProfilerGradleConfigurationExtension()
    val state = AsyncProfilerConfigurationStateBase()
    extension.doUpdateJavaParameters(configuration, state, JavaParameters())
    val id = ExternalSystemTaskId.create(gradle)
    val handler = ExternalSystemProcessHandler({ id }, "run")
    // Attaching starts listening for build events of this task id, and termination below must
    // remove that listener.
    extension.attachToProcess(state, configuration.getUserData(AGENT_CONFIGURATION_KEY)!!, configuration, handler)
    val notifications = ApplicationManager.getApplication().getService(ExternalSystemProgressNotificationManager::class.java)
    // compileJava at 100 is ignored, the first :app:test start at 200 starts profiling, and the
    // repeated start at 300 does not start it again.
    for ((task, time) in listOf(":app:compileJava" to 100L, ":app:test" to 200L, ":app:test" to 300L)) {
      notifications.fireStatusChange(ExternalSystemBuildEvent(id, StartEventImpl(time, task)))
    }
    // Termination clears the stored target and detaches the progress listener.
    handler.notifyProcessTerminated(0)
    val reported = configuration.project.getService(StartedProfilerProcesses::class.java).processes
    assertEquals(listOf(200L), reported.map { (it as AsyncProfilerProcess).startTime })
    assertNull(configuration.getUserData(targetTaskFqnKey))
    assertEquals(0, notifications.listenerCount)

    val noData = configuration(false, "test")
    val jfr = JFRGradleConfigurationExtension()
    jfr.doUpdateJavaParameters(noData, JFRConfigurationState(), JavaParameters())
    val recording = noData.getUserData(RECORDING_CONFIGURATION_KEY)!!
    // Attaching JFR to a plain OS process leaves the no-data flag set.
    jfr.attachToProcess(JFRConfigurationState(), recording, noData, OSProcessHandler(ProcessBuilder("true").start(), "true"))
    assertEquals(true, noData.getUserData(noJavaTaskDataInfo))
    // Attaching to an external-system handler registers one JFR process and clears the flag, even
    // though no target task is known.
    jfr.attachToProcess(JFRConfigurationState(), recording, noData, ExternalSystemProcessHandler({ id }, "run"))
    assertTrue(noData.project.getService(StartedProfilerProcesses::class.java).processes.single() is JFRProfilerProcess)
    assertNull(noData.getUserData(noJavaTaskDataInfo))
  }
}

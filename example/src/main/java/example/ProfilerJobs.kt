/*
 * Drives the profiler integrations: the freeze profiler on a busy loop, the async-profiler agent
 * attached to a child JVM running Busy, and the Gradle profiler extensions fed by a simulated
 * Gradle import. busy burns CPU for a set time, and eventCounts tallies JFR sample events so that
 * the snapshots produced can be checked. importGradleTasks builds Gradle projects and tasks in
 * memory and runs the Java task model builder over them. It then hands that model to the resolver
 * extension and stores the resulting project, module and task nodes with ProjectDataManager.
 * gradle-profile needs that import done before it updates the configuration's parameters, and it
 * then fires task start events and a termination to drive the attached listeners.
 */
package example

import com.intellij.build.events.StartEventImpl
import com.intellij.diagnostic.FreezeProfiler
import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.OSProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionNotApplicableException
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
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.intellij.openapi.util.registry.Registry
import com.intellij.profiler.ultimate.StartedProfilerProcesses
import com.intellij.profiler.ultimate.async.AGENT_CONFIGURATION_KEY
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtension
import com.intellij.profiler.ultimate.async.AsyncProfilerProcess
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase
import com.intellij.profiler.ultimate.jfr.RECORDING_CONFIGURATION_KEY
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState
import java.lang.reflect.InvocationTargetException
import java.nio.file.Files
import java.nio.file.Path
import jdk.jfr.consumer.RecordingFile
import org.gradle.tooling.model.idea.IdeaModule
import org.gradle.api.DefaultTask
import org.gradle.api.Task
import org.gradle.api.tasks.JavaExec
import org.gradle.api.tasks.TaskContainer
import org.gradle.api.tasks.testing.Test
import org.jetbrains.gradle.profiler.builder.JavaTaskModelBuilderImpl
import org.jetbrains.gradle.profiler.model.JavaTasksModel
import org.jetbrains.idea.gradle.ext.profiler.AsyncProfilerGradleConfigurationExtension
import org.jetbrains.idea.gradle.ext.profiler.JFRGradleConfigurationExtension
import org.jetbrains.idea.gradle.ext.profiler.ProfilerGradleProjectResolverExtension
import org.jetbrains.idea.gradle.ext.profiler.model.JavaTaskData
import org.jetbrains.idea.gradle.ext.profiler.noJavaTaskDataInfo
import org.jetbrains.idea.gradle.ext.profiler.targetTaskFqnKey
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration
import org.jetbrains.plugins.gradle.service.project.ProjectResolverContext
import org.jetbrains.plugins.gradle.util.GradleConstants

/** A plain Java application run configuration of the example host. */
class JavaAppConfiguration(project: Project, name: String) : RunConfigurationBase<Any>(project, name), CommonJavaRunConfigurationParameters

/** Keeps a CPU busy for the given milliseconds (the profiled child JVM of the java-agent job). */
object Busy {
  /**
   * Static so the child JVM launched by java-agent can use Busy as its main class with the
   * milliseconds as its only argument.
   */
  @JvmStatic
  fun main(args: Array<String>) = busy(args[0].toLong())
}

fun busy(millis: Long) {
  // The deadline is wall-clock time, so the loop runs for the given milliseconds however fast each
  // step is.
  val end = System.currentTimeMillis() + millis
  var x = 0.0
  while (System.currentTimeMillis() < end) x += Math.sqrt(x + 1)
  // x starts at 0 and only grows by square roots of positive numbers, so this print never runs;
  // the result is still used.
  if (x < 0) println(x)
}

/**
 * Reads every event of a JFR file, keeps event types whose name ends in "Sample" and counts them
 * per type: three execution samples and one native sample give a map of two entries.
 */
private fun eventCounts(file: Path) =
  RecordingFile.readAllEvents(file).map { it.eventType.name }.filter { it.endsWith("Sample") }.groupingBy { it }.eachCount()

/** A project of the Gradle build. */
private class GradleProject(private val tasks: List<Task>) : org.gradle.api.Project {
  // Must be set before getAllprojects is called; importGradleTasks assigns it once every project
  // exists.
  lateinit var all: Set<org.gradle.api.Project>
  override fun getAllprojects() = all
  // The container delegates to a mutable copy, so changes through it do not reach the
  // constructor's list.
  override fun getTasks(): TaskContainer = object : TaskContainer, MutableCollection<Task> by tasks.toMutableList() {}
}

/**
 * The task name is the last path segment, ":app:test" gives "test"; "test" builds a Test, "exec" a
 * JavaExec, and any other kind, including none, a DefaultTask.
 */
private fun gradleTask(path: String, kind: String): Task = when (kind) {
  "test" -> Test(path.substringAfterLast(':'), path)
  "exec" -> JavaExec(path.substringAfterLast(':'), path)
  else -> DefaultTask(path.substringAfterLast(':'), path)
}

/**
 * Plays the Gradle import of a project at [path] whose tasks are given as Gradle paths with an
 * optional kind, ":app:test=test" (a Test task), ":app:run=exec" (a JavaExec task), ":build": one
 * module per project path; the JavaTasksModel built in the Gradle build goes to the resolver extension.
 */
fun importGradleTasks(project: Project, path: String, tasks: List<String>): DataNode<ProjectData> {
  val root = DataNode(ProjectKeys.PROJECT, ProjectData(GradleConstants.SYSTEM_ID, "demo", path, path), null)
  // ":app:test=test" gives (":app:test", "test"); ":build" has no '=' and gives (":build", "").
  val specs = tasks.map { it.substringBefore('=') to it.substringAfter('=', "") }
  // The module is the path before the last colon: ":app:test" belongs to ":app", ":build" leaves
  // "" and so falls to the root ":". Modules keep the order of their first task.
  val modules = specs.groupBy { it.first.substringBeforeLast(':').ifEmpty { ":" } }
  // Gradle's part: the build's projects with their tasks, and the model the own builder makes of them in the build
  val gradleProjects = modules.values.map { moduleTasks -> GradleProject(moduleTasks.map { (p, kind) -> gradleTask(p, kind) }) }
  // Every project sees the same full set, itself included.
  gradleProjects.forEach { it.all = gradleProjects.toSet() }
  // The builder gets only the first project; the others are reachable from it only through the set
  // assigned above.
  val model = JavaTaskModelBuilderImpl().buildAll(JavaTasksModel::class.java.name, gradleProjects.first())
  val resolver = ProfilerGradleProjectResolverExtension()
  // Registers the built model under JavaTasksModel in the resolver's context before any module is
  // populated.
  resolver.setProjectResolverContext(ProjectResolverContext().apply { models.addModel(JavaTasksModel::class.java, model) })
  for ((module, moduleTasks) in modules) {
    // The root ":" maps to the project path itself, ":app:sub" to PATH/app/sub.
    val modulePath = if (module == ":") path else "$path/${module.trim(':').replace(':', '/')}"
    val node = root.createChild(ProjectKeys.MODULE, ModuleData(module, GradleConstants.SYSTEM_ID, "JAVA", module, modulePath, modulePath))
    for ((taskPath, kind) in moduleTasks) {
      // TaskData holds only the last path segment, and isTest is set only for kind "test".
      node.createChild(ProjectKeys.TASK, TaskData(GradleConstants.SYSTEM_ID, taskPath.substringAfterLast(':'), modulePath, null).apply { isTest = kind == "test" })
    }
    // Called after the module's task nodes exist, so the extension can attach its data beneath
    // them; gradle-java-tasks reads it back as task children.
    resolver.populateModuleExtraModels(object : IdeaModule {}, node)
  }
  // Stores the tree for this project, which gradle-profile relies on when its configuration is
  // updated.
  ProjectDataManager.getInstance().updateExternalProjectData(project, ExternalProjectInfo(GradleConstants.SYSTEM_ID, path, root))
  return root
}

val profilerJobs: Map<String, (List<String>) -> Unit> = mapOf(
  // freeze-profiler DIR MILLIS [all-threads]: the IDE freeze profiler on a busy thread
  "freeze-profiler" to { args ->
    Registry.get("freeze.reporter.profiling").setValue(true)
    // All-thread profiling only when the third argument is exactly "all-threads".
    Registry.get("freeze.reporter.profiling.all.threads").setValue(args.getOrNull(2) == "all-threads")
    val dir = Files.createDirectories(Path.of(args[0]))
    val profiler = try {
      // Loaded by reflection; an exception thrown by the constructor arrives wrapped in
      // InvocationTargetException.
      Class.forName("com.intellij.profiler.ultimate.async.AsyncFreezeProfiler").getDeclaredConstructor().newInstance() as FreezeProfiler
    } catch (e: InvocationTargetException) {
      // Only the not-applicable case is reported and ends the job; any other cause is rethrown.
      if (e.cause !is ExtensionNotApplicableException) throw e
      println("freeze profiler: not applicable (neither EAP nor internal mode)")
      return@to
    }
    // Start, busy work and stop run in that order, and attachments are read only after stop.
    profiler.start(dir)
    busy(args[1].toLong())
    profiler.stop()
    for (attachment in profiler.getAttachments(dir)) {
      println("attachment: $attachment, ${Files.size(attachment.path)} bytes")
      println("events: ${eventCounts(attachment.path)}")
    }
  },
  // java-agent SNAPSHOT_DIR MILLIS: a Java configuration run with the async-profiler agent, stopped through the attach API
  "java-agent" to { args ->
    Files.createDirectories(Path.of(args[0]))
    val project = ProjectImpl("demo", args[0])
    val configuration = JavaAppConfiguration(project, "Busy")
    val extension = AsyncProfilerConfigurationExtension()
    // Points the snapshots at the job's directory, where the dump file is later read.
    val state = AsyncProfilerConfigurationStateBase().apply { snapshotsDirectory = args[0] }
    val params = JavaParameters()
    println("applicable: ${extension.isApplicableFor(configuration)}")
    // Besides filling params, this stores the agent configuration on the run configuration under
    // AGENT_CONFIGURATION_KEY; the !! at the attach call throws if it was not stored.
    extension.doUpdateJavaParameters(configuration, state, params)
    // resolve(null) turns the target-dependent parameters into plain strings for the command line.
    val vmParameters = params.targetDependentParameters.resolve(null)
    println("VM parameters: $vmParameters")
    val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
    // The child uses this JVM's java binary and classpath, runs Busy with the same milliseconds,
    // and gets the agent's VM parameters first.
    val command = listOf(java) + vmParameters + listOf("-cp", System.getProperty("java.class.path"), Busy::class.java.name, args[1])
    val process = ProcessBuilder(command).inheritIO().start()
    extension.attachToProcess(state, configuration.getUserData(AGENT_CONFIGURATION_KEY)!!, configuration, OSProcessHandler(process, command.joinToString(" ")))
    // single() throws unless the attach reported exactly one profiler process for the project.
    val started = project.getService(StartedProfilerProcesses::class.java).processes.single() as AsyncProfilerProcess
    println("reported: $started")
    // Stops halfway through the run: with 4000 ms the stop comes after about 2000 ms, while Busy
    // still works.
    Thread.sleep(args[1].toLong() / 2)
    println("stopped through the attach API: ${started.stop()}")
    // Waits for the child to exit before reading the dump, whose path comes from the agent
    // configuration.
    process.waitFor()
    val snapshot = Path.of(started.agentConfiguration.dumpFile)
    println("snapshot: $snapshot, ${Files.size(snapshot)} bytes, events ${eventCounts(snapshot)}")
  },
  // gradle-java-tasks PATH TASK[=test|=exec]...: the Java task data the Gradle import adds to each task
  "gradle-java-tasks" to { args ->
    val root = importGradleTasks(ProjectImpl("demo", args[0]), args[0], args.drop(1))
    // Module nodes hold task nodes, and a task's children are whatever the resolver extension
    // added.
    for (module in root.children) for (task in module.children) {
      // The cast throws if any task child is not JavaTaskData.
      println("${module.data}: ${task.data} -> ${task.children.map { (it.data as JavaTaskData).let { d -> "JavaTaskData(isJavaExec=${d.isJavaExec})" } }}")
    }
  },
  // gradle-jfr-script 'VM OPTIONS' TASK,TASK [JDK_HOME=VERSION...]: the init script guarding the Java version of JFR runs
  "gradle-jfr-script" to { args ->
    for (jdk in args.drop(2)) ProjectJdkTable.getInstance().addJdk(ProjectJdkImpl(jdk, JavaSdk.getInstance(), jdk.substringBefore('='), jdk.substringAfter('=')))
    // Each JDK argument is HOME=VERSION, registered before the init scripts are built.
    val scripts = mutableListOf<String>()
    // The second argument is a comma list of tasks and the first the VM options; every init script
    // the extension emits is collected through the callback.
    ProfilerGradleProjectResolverExtension().enhanceTaskProcessing(args[1].split(',').toMutableList(), args[0]) { scripts.add(it) }
    println("${scripts.size} init script(s)")
    scripts.forEach(::println)
  },
  // gradle-profile async|jfr PATH TASK,TASK TASK[=test|=exec]...: profiling a Gradle run; the listed tasks start in turn
  "gradle-profile" to { args ->
    val (kind, path, taskNames) = args
    val project = ProjectImpl("demo", path)
    val tasks = args.drop(3)
    // The import must come first, so the extension can find the stored task data when parameters
    // are updated.
    importGradleTasks(project, path, tasks)
    val configuration = GradleRunConfiguration(project, "gradle run")
    configuration.settings.externalProjectPath = path
    configuration.settings.taskNames = taskNames.split(',')
    val params = JavaParameters()
    val taskId = ExternalSystemTaskId.create(GradleConstants.SYSTEM_ID)
    // The handler reports taskId, the same id the start events below are fired with.
    val handler = ExternalSystemProcessHandler({ taskId }, "gradle run")
    // Attaching is deferred until the reported list has been fetched, so the printout shows what
    // the attach itself adds.
    val attach: () -> Unit
    if (kind == "async") {
      val extension = AsyncProfilerGradleConfigurationExtension()
      val state = AsyncProfilerConfigurationStateBase()
      println("applicable: ${extension.isApplicableFor(configuration)}")
      extension.doUpdateJavaParameters(configuration, state, params)
      // With no agent configuration stored on the run configuration, nothing is attached.
      attach = { configuration.getUserData(AGENT_CONFIGURATION_KEY)?.let { extension.attachToProcess(state, it, configuration, handler) } }
    }
    else {
      val extension = JFRGradleConfigurationExtension()
      val state = JFRConfigurationState()
      println("applicable: ${extension.isApplicableFor(configuration)}")
      extension.doUpdateJavaParameters(configuration, state, params)
      // Same for JFR: nothing is attached unless a recording configuration was stored.
      attach = { configuration.getUserData(RECORDING_CONFIGURATION_KEY)?.let { extension.attachToProcess(state, it, configuration, handler) } }
    }
    println("target task: ${configuration.getUserData(targetTaskFqnKey)}, no Java task data: ${configuration.getUserData(noJavaTaskDataInfo)}")
    println("VM parameters: ${params.targetDependentParameters.resolve(null) + params.vmParametersList.list}")
    val notifications = ApplicationManager.getApplication().getService(ExternalSystemProgressNotificationManager::class.java)
    // A live list, so sizes printed later include processes reported after this line.
    val reported = project.getService(StartedProfilerProcesses::class.java).processes
    attach()
    println("listeners after attach: ${notifications.listenerCount}, reported: $reported")
    // Start times are 100 ms apart by position: the first task at 100, the second at 200.
    tasks.map { it.substringBefore('=') }.forEachIndexed { i, task ->
      notifications.fireStatusChange(ExternalSystemBuildEvent(taskId, StartEventImpl(100L * (i + 1), task)))
      println("started $task at ${100 * (i + 1)}: reported ${reported.size}")
    }
    // Termination with exit code 0 comes after all start events; the listener count is printed
    // again to compare with the count after attach.
    handler.notifyProcessTerminated(0)
    println("reported: $reported; listeners left: ${notifications.listenerCount}")
  },
)

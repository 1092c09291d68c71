/*
 * Picks the Gradle task that a profiling run targets and starts the profiler session when that
 * task starts. doProcessGradleTasks runs first, using the cached per-project task graph. It either
 * records the qualified name of the first configured task that matches a test or JavaExec task, or
 * flags that no Java task data exists. doAttachToGradleProcess later reads and clears those keys.
 * It either starts the profiler at once or registers a progress listener that starts it on the
 * target task's start event.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.build.events.StartEvent
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.task.TaskData
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Key
import com.intellij.profiler.api.ProfilerProcess
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension
import com.intellij.profiler.ultimate.NewProcessStartedFromExternalSystemCommunicator
import com.intellij.profiler.ultimate.async.StartedFromExternalSystemProcess
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.containers.MultiMap
import org.jetbrains.idea.gradle.ext.profiler.model.JavaTaskData
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration
import org.jetbrains.plugins.gradle.util.getGradleFqnTaskName
import org.jetbrains.plugins.gradle.util.getGradleTaskNodesMap

/**
 * Both keys are one-shot handoff slots on the run configuration: doProcessGradleTasks sets them
 * and doAttachToGradleProcess clears them after use.
 */
val targetTaskFqnKey = Key.create<String>("profiler.gradle.configuration.target.task.name")
val noJavaTaskDataInfo = Key.create<Boolean>("profiler.gradle.configuration.no.java.task.data.info")

fun GradleRunConfiguration.doProcessGradleTasks(): Boolean {

    if (javaTaskDataAvailable()) {
        // Java task data exists but no task name matches, so the caller must skip profiling;
        // nothing is stored in this case.
        val targetTask = findTargetTask() ?: return false

        putUserData(targetTaskFqnKey, targetTask)
    } else {
        putUserData(noJavaTaskDataInfo, true)
    }

    return true
}

private fun GradleRunConfiguration.javaTaskDataAvailable(): Boolean {
    val gradleProjectPath = settings.externalProjectPath
    // Flattens the task nodes of every entry for this Gradle project path; a path with no entry
    // gives false.
    val taskNodes =
        project.fetchAllKnownTasks(gradleProjectPath)
            ?.entrySet()
            ?.flatMap { (_, tasks) -> tasks } ?: return false

    return taskNodes
        .any { node ->
            ExternalSystemApiUtil.find(node, JavaTaskData.KEY) != null
        }
}

private fun GradleRunConfiguration.findTargetTask(): String? {
    val gradleProjectPath = settings.externalProjectPath
    val allKnownTasks = project.fetchAllKnownTasks(gradleProjectPath) ?: return null

    val fqnTasks = allKnownTasks.entrySet()
            .flatMap { (path, tasks) ->
                tasks.map {
                    getGradleFqnTaskName(path, it.data) to it
                }
            }

    // A node without a JavaTaskData child counts as not JavaExec, so only its test flag can
    // qualify it.
    val suitableTasks = fqnTasks.filter { (_, task) -> task.data.isTest || task.isJavaExec() }

    // Configured names are tried in order and matched by suffix against qualified names: for
    // taskNames [build, test] and suitable ':app:test', build matches nothing and ':app:test' is
    // returned.
    return settings.taskNames
            .mapNotNull { taskName ->
                suitableTasks.firstOrNull { it.first.endsWith(taskName) }?.first
            }
            .firstOrNull()
}

fun <T> JavaProfilerConfigurationExtension<T>.doAttachToGradleProcess(
    runConfiguration: RunConfigurationBase<*>,
    handler: ProcessHandler,
    profilerProcessFactory: (
        NewProcessStartedFromExternalSystemCommunicator,
        Long
    ) -> ProfilerProcess<StartedFromExternalSystemProcess>
) {
    if (handler !is ExternalSystemProcessHandler) return
    if (runConfiguration !is GradleRunConfiguration) return

    // Without Java task data there is no task to wait for, so the session starts now; the flag is
    // cleared first so a later attach without a fresh check does not reuse it.
    if (runConfiguration.getUserData(noJavaTaskDataInfo) == true) {
        runConfiguration.putUserData(noJavaTaskDataInfo, null)
        openToolWindowAndReportStart(
            profilerProcessFactory(
                NewProcessStartedFromExternalSystemCommunicator(handler),
                System.currentTimeMillis()
            ),
            runConfiguration
        )
        return
    }

    // No recorded target, because the check did not run or the target was already consumed, means
    // nothing is attached.
    val targetTask = runConfiguration.getUserData(targetTaskFqnKey) ?: return

    runConfiguration.putUserData(targetTaskFqnKey, null)

    handler.onTaskStarted(targetTask) { startEvent ->
        openToolWindowAndReportStart(
            profilerProcessFactory(
                NewProcessStartedFromExternalSystemCommunicator(handler),
                startEvent.eventTime
            ),
            runConfiguration
        )
    }
}

private fun ExternalSystemProcessHandler.onTaskStarted(targetTask: String, onTaskStartedCallback: (StartEvent) -> Unit) {
    // Without a build task id there is nothing to subscribe to, so the callback never fires.
    val buildTask = task ?: return
    val notificationManager: ExternalSystemProgressNotificationManager = ServiceManager.getService(
        ExternalSystemProgressNotificationManager::class.java
    )
    val taskListener = object : OnTaskStartedListener(targetTask) {
        override fun onTaskStarted(startEvent: StartEvent) {
            onTaskStartedCallback(startEvent)
            // The listener removes itself after its first callback, so the session is created once
            // per run.
            notificationManager.removeNotificationListener(this)
        }
    }
    notificationManager.addNotificationListener(buildTask.id, taskListener)
    // the listener is dropped when the process ends, even if the task never started
    addProcessListener(object : ProcessAdapter() {
        override fun processTerminated(event: ProcessEvent) {
            notificationManager.removeNotificationListener(taskListener)
        }
    })
}

private fun DataNode<TaskData>.isJavaExec(): Boolean {
    val javaTaskNode: DataNode<JavaTaskData> = ExternalSystemApiUtil.find(this, JavaTaskData.KEY) ?: return false
    return javaTaskNode.data.isJavaExec
}

private fun Project.fetchAllKnownTasks(gradleProjectPath: String): MultiMap<String, DataNode<TaskData>>? =
    fetchAllKnownTasks()[gradleProjectPath]

/**
 * Cached per project and recomputed when the cache is invalidated through its ProjectRootManager
 * dependency; callers index the result by Gradle project path.
 */
private fun Project.fetchAllKnownTasks(): Map<String, MultiMap<String, DataNode<TaskData>>> =
    CachedValuesManager.getManager(this).getCachedValue(this) {
        CachedValueProvider.Result.create(
            getGradleTaskNodesMap(this),
            ProjectRootManager.getInstance(this)
        )
    }

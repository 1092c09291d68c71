package com.intellij.profiler.ultimate

import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.diagnostic.logger
import com.intellij.profiler.api.ProfilerProcess
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.Path

/** Runs Java configurations under a profiler; [T] is the profiler's options for one run. */
abstract class JavaProfilerConfigurationExtension<T> {
  open fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean = true

  abstract fun attachToProcess(profilerConfigurationState: ProfilerConfigurationState,
                               profilerParameters: T,
                               runConfiguration: RunConfigurationBase<*>,
                               handler: ProcessHandler)

  /** Lists the started session in the project's profiler tool window. */
  fun openToolWindowAndReportStart(process: ProfilerProcess<*>, runConfiguration: RunConfigurationBase<*>) {
    runConfiguration.project.getService(StartedProfilerProcesses::class.java).processes.add(process)
    LOG.info("profiling started: ${runConfiguration.name} at ${process.startTime}")
  }

  /** A new snapshot file for a run of [configuration] in [directory]. */
  protected fun snapshotFile(directory: String, configuration: RunConfigurationBase<*>): String =
    Path(directory, "${configuration.name.replace(Regex("[^A-Za-z0-9_.-]"), "_")}-${System.currentTimeMillis()}.jfr")
      .toAbsolutePath().toString()

  private companion object {
    val LOG = logger<JavaProfilerConfigurationExtension<*>>()
  }
}

/** The profiling sessions started in a project, as the profiler tool window lists them. */
class StartedProfilerProcesses {
  val processes: MutableList<ProfilerProcess<*>> = CopyOnWriteArrayList()
}

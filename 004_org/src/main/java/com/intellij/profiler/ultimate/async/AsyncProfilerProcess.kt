package com.intellij.profiler.ultimate.async

import com.intellij.openapi.project.Project
import com.intellij.profiler.api.ProfilerProcess
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.ProfilerProcessCommunicator

/** A JVM profiled by the async-profiler agent since [startTime]. */
class AsyncProfilerProcess(project: Project,
                           private val communicator: ProfilerProcessCommunicator,
                           state: ProfilerConfigurationState,
                           val agentConfiguration: AgentConfiguration,
                           startTime: Long) : ProfilerProcess<StartedFromExternalSystemProcess>(project, startTime) {
  /** Stops profiling and writes the snapshot now if the JVM can be reached, else it is written when the JVM exits. */
  fun stop(): Boolean = communicator.executeCommand("stop,file=${agentConfiguration.dumpFile}")

  override fun toString() = "AsyncProfilerProcess(${communicator.profiledProcess}, start $startTime, snapshot ${agentConfiguration.dumpFile})"
}

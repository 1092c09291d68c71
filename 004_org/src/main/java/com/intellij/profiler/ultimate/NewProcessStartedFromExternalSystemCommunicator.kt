package com.intellij.profiler.ultimate

import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler
import com.intellij.profiler.ultimate.async.StartedFromExternalSystemProcess

/**
 * The channel to a JVM that an external system (Gradle) forks for a task. Its process id is not
 * known here, so commands cannot reach it: the profiler options given to it make it write the
 * snapshot when it exits.
 */
class NewProcessStartedFromExternalSystemCommunicator(handler: ExternalSystemProcessHandler) : ProfilerProcessCommunicator {
  override val profiledProcess = StartedFromExternalSystemProcess(handler.executionName, null)

  override fun executeCommand(command: String) = false
}

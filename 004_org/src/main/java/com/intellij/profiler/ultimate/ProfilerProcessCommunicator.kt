package com.intellij.profiler.ultimate

import com.intellij.profiler.ultimate.async.StartedFromExternalSystemProcess

/** The channel to a profiled JVM. */
interface ProfilerProcessCommunicator {
  val profiledProcess: StartedFromExternalSystemProcess

  /** Runs an async-profiler command in the profiled JVM; false when that JVM cannot be reached from here. */
  fun executeCommand(command: String): Boolean
}

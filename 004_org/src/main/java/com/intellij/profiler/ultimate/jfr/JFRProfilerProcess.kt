/*
 * Describes a JVM running under Java Flight Recorder through the channel to that JVM and its
 * recording settings, and shows both when printed. The companion derives the name of the error
 * file that sits beside a recording's dump file.
 */
package com.intellij.profiler.ultimate.jfr

import com.intellij.openapi.project.Project
import com.intellij.profiler.api.ProfilerProcess
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.ProfilerProcessCommunicator
import com.intellij.profiler.ultimate.async.StartedFromExternalSystemProcess

/** A JVM recording with Java Flight Recorder since [startTime]; it dumps the recording when it exits. */
class JFRProfilerProcess(project: Project,
                         private val communicator: ProfilerProcessCommunicator,
                         state: ProfilerConfigurationState,
                         private val recording: RecordingConfiguration,
                         startTime: Long) : ProfilerProcess<StartedFromExternalSystemProcess>(project, startTime) {
  override fun toString() = "JFRProfilerProcess(${communicator.profiledProcess}, start $startTime, snapshot ${recording.dumpFile})"

  companion object {
    /**
     * Appends .error to the path, so /tmp/app-1.jfr gives /tmp/app-1.jfr.error.
     */
    fun errorMessageFileFromDumpFile(dumpFile: String): String = "$dumpFile.error"
  }
}

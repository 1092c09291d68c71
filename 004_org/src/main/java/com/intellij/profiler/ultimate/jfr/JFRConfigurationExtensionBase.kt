package com.intellij.profiler.ultimate.jfr

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.util.Key
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState

/** The recording last set up for a run configuration, handed later to attachToProcess. */
val RECORDING_CONFIGURATION_KEY = Key.create<RecordingConfiguration>("profiler.jfr.recording.configuration")

/** Runs Java configurations with Java Flight Recorder, which every supported JDK has. */
abstract class JFRConfigurationExtensionBase : JavaProfilerConfigurationExtension<RecordingConfiguration>() {
  open fun <T : RunConfigurationBase<*>> doUpdateJavaParameters(configuration: T, settings: JFRConfigurationState, params: JavaParameters) {
    val recording = RecordingConfiguration(snapshotFile(settings.snapshotsDirectory, configuration), settings.settings)
    configuration.putUserData(RECORDING_CONFIGURATION_KEY, recording)
    params.vmParametersList.add("-XX:+FlightRecorder")
    params.vmParametersList.add("-XX:StartFlightRecording=delay=0s,dumponexit=true,settings=${recording.settings},filename=\"${recording.dumpFile}\"")
  }
}

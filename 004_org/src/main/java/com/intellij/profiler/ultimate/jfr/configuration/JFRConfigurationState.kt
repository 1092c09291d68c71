package com.intellij.profiler.ultimate.jfr.configuration

import com.intellij.profiler.api.configurations.ProfilerConfigurationState

/** The Java Flight Recorder settings: the JDK's settings profile and where recordings go. */
class JFRConfigurationState : ProfilerConfigurationState() {
  var settings = "profile"
  var snapshotsDirectory: String = System.getProperty("java.io.tmpdir")
}

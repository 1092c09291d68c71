package com.intellij.profiler.ultimate.async.configurations

import com.intellij.profiler.api.configurations.ProfilerConfigurationState

/** The async-profiler settings: sampled event, interval and where snapshots go. */
open class AsyncProfilerConfigurationStateBase : ProfilerConfigurationState() {
  var event = "cpu"
  var interval = "10ms"
  var snapshotsDirectory: String = System.getProperty("java.io.tmpdir")
}

typealias AsyncProfilerConfigurationState = AsyncProfilerConfigurationStateBase

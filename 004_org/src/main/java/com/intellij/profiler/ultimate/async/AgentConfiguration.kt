package com.intellij.profiler.ultimate.async

import com.intellij.execution.target.TargetEnvironment
import java.util.function.Function

/** The async-profiler agent of one run: native library, options and the snapshot it writes. */
class AgentConfiguration(val agentPath: String, val options: String, val dumpFile: String) {
  val vmParameter: String get() = "-agentpath:$agentPath=$options,file=$dumpFile"

  /** The VM parameters; the library and snapshot are on this machine, so every environment reads the same. */
  fun asTargetParameters(): List<Function<TargetEnvironment?, String>> = listOf(Function { vmParameter })
}

// Stand-in for the host profiler's saved settings of one profiler configuration.
package com.intellij.profiler.api.configurations

open class ProfilerConfigurationState

// Stand-in for the host profiler's running profiling session of one process.
package com.intellij.profiler.api

import com.intellij.openapi.project.Project

abstract class ProfilerProcess<T>(val project: Project, val startTime: Long)

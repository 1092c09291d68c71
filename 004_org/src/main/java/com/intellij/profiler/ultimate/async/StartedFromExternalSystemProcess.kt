package com.intellij.profiler.ultimate.async

/** The profiled JVM: its display name and, where known, its process id. */
data class StartedFromExternalSystemProcess(val name: String, val pid: Long?)

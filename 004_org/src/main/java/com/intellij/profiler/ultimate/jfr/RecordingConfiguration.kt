package com.intellij.profiler.ultimate.jfr

/** The flight recording of one run: the file the JVM dumps it to and the JDK settings profile. */
class RecordingConfiguration(val dumpFile: String, val settings: String)

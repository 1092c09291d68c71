package org.jetbrains.gradle.profiler.model

import java.io.Serializable

/** The JavaExec and Test tasks of a Gradle build, as its tooling model builder reports them. */
class JavaTasksModel(val tasks: List<JavaTask>) : Serializable

/** One JavaExec or Test task: its name, its Gradle path (":app:run") and whether it is a JavaExec. */
class JavaTask(val name: String, val path: String, val isJavaExec: Boolean) : Serializable

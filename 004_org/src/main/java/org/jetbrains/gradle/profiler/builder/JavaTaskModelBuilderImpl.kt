package org.jetbrains.gradle.profiler.builder

/**
 * The tooling model builder the Gradle import puts into the Gradle daemon: there it reports the
 * JavaExec and Test tasks of every project as a JavaTasksModel. Only its class is handed on here;
 * Gradle itself does not run in this program.
 */
class JavaTaskModelBuilderImpl

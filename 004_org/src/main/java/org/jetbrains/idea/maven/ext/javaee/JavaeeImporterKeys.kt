package org.jetbrains.idea.maven.ext.javaee

import com.intellij.openapi.util.Key

/** The artifact model of one import, shared by the configurators through the import's holder. */
val JAVAEE_ARTIFACTS_KEY: Key<JavaeeImporterArtifacts> = Key.create("JAVAEE_ARTIFACTS_KEY")

/** The tasks to run, in list order, after the import. */
val JAVAEE_POST_TASKS_KEY: Key<MutableList<JavaeePostTask>> = Key.create("JAVAEE_POST_TASKS_KEY")

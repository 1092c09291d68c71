/*
 * Wraps one boolean, isJavaExec, as external-system model data found through a shared key.
 */
package org.jetbrains.idea.gradle.ext.profiler.model

import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.serialization.PropertyMapping

/**
 * PropertyMapping lets the serializer rebuild instances through this constructor.
 */
class JavaTaskData @PropertyMapping("isJavaExec") constructor(val isJavaExec: Boolean) {
  companion object {
    /**
     * The key's processing weight is one above the task key's weight.
     */
    @JvmField
    val KEY: Key<JavaTaskData> = Key.create(JavaTaskData::class.java, ProjectKeys.TASK.processingWeight + 1)
  }
}

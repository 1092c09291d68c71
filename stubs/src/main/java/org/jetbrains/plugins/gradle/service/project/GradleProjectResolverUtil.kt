// Stand-in for the host IDE's Gradle import helpers.
package org.jetbrains.plugins.gradle.service.project

import com.intellij.openapi.externalSystem.model.project.ModuleData

object GradleProjectResolverUtil {
  /** The Gradle path of a module: its id when it starts with ':', else from its first ':' on. */
  @JvmStatic
  fun getGradlePath(moduleData: ModuleData): String {
    val id = moduleData.id
    if (id.startsWith(":")) return id
    val colon = id.indexOf(':')
    return if (colon < 0) ":" else id.substring(colon)
  }
}

/*
 * Declares an extension point for rewriting one dependency in a module's build file, resolved per
 * project.
 */
package org.jetbrains.security.extension.gradle.workaround

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface DependencyModificator {
    companion object {
        val EP_NAME: ExtensionPointName<DependencyModificator> =
            ExtensionPointName.create("org.jetbrains.security.extension.gradle.workaround.dependencyModificator")

        /**
         * Returns null when nothing is registered; when several are, only the first in
         * registration order is used.
         */
        fun getModificator(project: Project) =
            EP_NAME.getExtensions(project).firstOrNull()
    }
    fun updateDependency(module: Module, oldDescriptor: UnifiedDependency, newDescriptor: UnifiedDependency)
}

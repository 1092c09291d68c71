// Stand-in for the host IDE's reader and editor of the dependencies declared in a module's build file;
// the host fills each module's declarations.
package com.intellij.externalSystem

import com.intellij.buildsystem.model.DeclaredDependency
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class DependencyModifierService {
    private val declared = ConcurrentHashMap<Module, MutableList<DeclaredDependency>>()

    fun declaredDependencies(module: Module): List<DeclaredDependency> = declared[module].orEmpty().toList()

    fun addDependency(module: Module, descriptor: UnifiedDependency) {
        declared.getOrPut(module) { CopyOnWriteArrayList() } += DeclaredDependency(descriptor, null)
    }

    /** Replaces the declaration of [oldDescriptor], keeping its place in the file. */
    fun updateDependency(module: Module, oldDescriptor: UnifiedDependency, newDescriptor: UnifiedDependency) {
        val list = declared[module] ?: return
        val index = list.indexOfFirst { it.unifiedDependency == oldDescriptor }
        if (index >= 0) list[index] = DeclaredDependency(newDescriptor, list[index].psiElement)
    }

    /** The host's reading of a declaration from the build file. */
    fun declare(module: Module, dependency: DeclaredDependency) {
        declared.getOrPut(module) { CopyOnWriteArrayList() } += dependency
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DependencyModifierService = project.getService(DependencyModifierService::class.java)
    }
}

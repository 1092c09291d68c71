package org.jetbrains.security.model

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.security.package_.Package

/** A package of a module with the packages it brings in. Equality leaves the data context out. */
class Dependency(val pkg: Package, val children: List<Dependency>, val dataContext: DataContext) {
    /** This package and all transitive ones. */
    fun pkgs(): List<Package> = listOf(pkg) + children.flatMap { it.pkgs() }

    override fun equals(other: Any?): Boolean = other is Dependency && pkg == other.pkg && children == other.children
    override fun hashCode(): Int = 31 * pkg.hashCode() + children.hashCode()
    override fun toString(): String = "Dependency($pkg, $children)"
}

interface ModuleModel {
    val id: String
    val platformModule: Module?
    val buildFile: VirtualFile?
    val dependencies: StateFlow<Set<Dependency>>
    val dataContext: DataContext
}

interface ProjectDependenciesModel {
    val modules: StateFlow<Set<ModuleModel>>
    fun refresh()
}

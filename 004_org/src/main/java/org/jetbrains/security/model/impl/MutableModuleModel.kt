/*
 * Holds one module's identity (id, platform module, build file), an observable set of its
 * dependencies, and a data context that answers navigation and project lookups. Callers replace
 * the dependencies through setDependencies, which publishes a new set to collectors of
 * dependencies. Equality and hashing use only the identity fields, so a model whose dependencies
 * change stays the same map key.
 */
package org.jetbrains.security.model.impl

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleNavigatable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.jetbrains.security.model.Dependency
import org.jetbrains.security.model.ModuleModel

open class MutableModuleModel(
    override val id: String,
    override val platformModule: Module?,
    override val buildFile: VirtualFile?,
    private val project: Project
) : ModuleModel {
    /**
     * Only setDependencies writes this flow; readers get the read-only StateFlow view below.
     */
    private val _dependencies = MutableStateFlow<Set<Dependency>>(emptySet())
    override val dependencies: StateFlow<Set<Dependency>> = _dependencies

    override val dataContext = object : DataContext {
        override fun getData(dataId: String): Any? = when {
            // The target is built again on each request, and any key other than these two yields
            // null.
            CommonDataKeys.NAVIGATABLE.`is`(dataId) -> createNavigatable()
            CommonDataKeys.PROJECT.`is`(dataId) -> project
            else -> null
        }
    }

    fun setDependencies(dependencyList: Iterable<Dependency>): MutableModuleModel {
        _dependencies.update {
            // toSet removes duplicate entries, and StateFlow skips values equal to the current
            // one, so setting an equal set notifies no collectors.
            dependencyList.toSet()
        }
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes means an instance of a subclass never equals a plain
        // MutableModuleModel with the same fields.
        if (javaClass != other?.javaClass) return false

        other as MutableModuleModel

        if (id != other.id) return false
        if (platformModule != other.platformModule) return false
        if (buildFile != other.buildFile) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (platformModule?.hashCode() ?: 0)
        result = 31 * result + (buildFile?.hashCode() ?: 0)
        return result
    }

    // Prefers the build file, falls back to the platform module
    private fun createNavigatable(): Navigatable? = when {
        // If a build file is set but no PSI file is found for it, this returns null without
        // falling back to the module.
        buildFile != null -> PsiManager.getInstance(project).findFile(buildFile!!) as Navigatable?
        platformModule != null -> ModuleNavigatable(platformModule!!)
        else -> null
    }

    override fun toString() = "MutableModuleModel(id='$id', platformModule=$platformModule, buildFile=$buildFile)"
}

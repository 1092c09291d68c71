/*
 * Tracks the project's plain IntelliJ modules, meaning those not linked to Gradle or Maven, and
 * models each module's libraries as dependencies. The service listens for module events on the
 * project message bus. An added module is built and passed straight to addModule. Renames and
 * removals instead call the base class's refresh(). getAllModules rebuilds a model for every
 * eligible module. Its coroutine scope uses a SupervisorJob given to the base constructor and is
 * cancelled in dispose.
 */
package org.jetbrains.security.model.impl

import com.intellij.ProjectTopics
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.ModuleListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.libraries.LibraryNavigatable
import com.intellij.util.Function
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.jetbrains.idea.maven.utils.MavenUtil
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.jetbrains.security.createPackage
import org.jetbrains.security.model.Dependency

@Service
class IntellijModuleProjectDependenciesModel(private val project: Project) :
    ProjectDependenciesModelBase<IJModuleModel>(SupervisorJob() + CoroutineName(
        IntellijModuleProjectDependenciesModel::class.java.name
    )),
    CoroutineScope, Disposable,
    ModuleListener {

    /**
     * Connecting with this as the parent disposable ends the subscription when the service is
     * disposed. The base init() runs only after the listener is in place.
     */
    init {
        (project.messageBus.connect(this)).subscribe(ProjectTopics.MODULES, this)
        init()
    }

    private val logger = Logger.getInstance(this::class.java)

    override fun dispose() {
        coroutineContext.cancel()
    }

    override fun moduleAdded(project: Project, module: Module) {
        if (shouldProcess(module)) {
            addModule(ijModule(module))
        }
    }

    // Gradle and Maven modules are handled elsewhere
    private fun shouldProcess(module: Module): Boolean {
        if (module.isDisposed) return false
        // A failed lookup is logged and the module is skipped, so the exception does not escape
        // into the listener callback.
        val externalSystemId = try {
            ExternalSystemModulePropertyManager.getInstance(module).externalSystemId
        } catch (e: Exception) {
            logger.error("Can't get externalSystemId for module: $module, module.isLoaded: ${module.isLoaded}, module.project: ${module.project}, module.file: ${module.moduleFile}", e)
            return false
        }
        // Modules imported by Gradle or Maven are excluded here. Disposed modules were already
        // excluded above, so every other module is processed.
        if (GradleConstants.SYSTEM_ID.id == externalSystemId || MavenUtil.isMavenModule(module)) {
            return false
        }
        return true
    }

    override fun modulesRenamed(project: Project, modules: MutableList<out Module>, oldNameProvider: Function<in Module, String>) {
        refresh()
    }

    /**
     * The id is the module name plus a suffix, so a module named "core" becomes "core IJ module".
     * Dependencies are collected eagerly, when the model is created.
     */
    private fun ijModule(module: Module): IJModuleModel =
        IJModuleModel(module.name + " IJ module", module, project).apply {
            setDependencies(collectDependencies(module))
        }

    private fun collectDependencies(module: Module): Iterable<Dependency> {
        val deps = mutableListOf<Dependency>()
        // A disposed module yields an empty dependency list.
        if (!module.isDisposed) {
            // Walks the module's library order entries. Libraries for which createPackage returns
            // null are skipped.
            ModuleRootManager.getInstance(module).orderEntries().forEachLibrary { library ->
                val pkg = createPackage(library)
                if (pkg != null) {
                    // The data context answers a navigation request with a LibraryNavigatable and
                    // a module request with the owning module. It returns null for anything else.
                    deps.add(Dependency(pkg, emptyList(), object : DataContext {
                        override fun getData(dataId: String): Any? {
                            return if (CommonDataKeys.NAVIGATABLE.`is`(dataId)) LibraryNavigatable(library, module)
                            else if (PlatformDataKeys.MODULE.`is`(dataId)) module
                            else null
                        }
                    }))
                }
                // Returning true keeps forEachLibrary iterating over the remaining libraries.
                true
            }
        }
        return deps
    }


    override fun moduleRemoved(project: Project, module: Module) {
        refresh()
    }

    /**
     * Each call builds fresh IJModuleModel instances from the current module list rather than
     * reusing earlier ones.
     */
    override suspend fun getAllModules(): List<IJModuleModel> {
        return ModuleManager.getInstance(project).modules
            .filter { shouldProcess(it) }
            .map { ijModule(it) }
    }
}

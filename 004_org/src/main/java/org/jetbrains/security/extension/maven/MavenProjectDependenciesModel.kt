/*
 * Keeps a dependency model for each Maven project and rebuilds it after every Maven import. On
 * construction it subscribes to the import topic and calls the base init(). Each later
 * importFinished triggers refresh(). getAllModules walks the non-ignored Maven projects and builds
 * one MutableModuleModel for each, holding a recursive Dependency tree. Every Dependency carries a
 * DataContext that hands a navigatable and the module to IDE actions. Its coroutines run under a
 * supervisor job that dispose cancels.
 */
package org.jetbrains.security.extension.maven

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.jetbrains.idea.maven.model.MavenArtifactNode
import org.jetbrains.idea.maven.project.MavenImportListener
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.security.extension.UnifiedDependencyNavigatable
import org.jetbrains.security.model.Dependency
import org.jetbrains.security.model.impl.MutableModuleModel
import org.jetbrains.security.model.impl.ProjectDependenciesModelBase

/**
 * SupervisorJob stops one failing child coroutine from cancelling its siblings in this scope.
 */
@Service
class MavenProjectDependenciesModel(private val project: Project) :
    ProjectDependenciesModelBase<MutableModuleModel>(SupervisorJob() + CoroutineName("package.checker.MavenDependencyTreeProvider")), MavenImportListener, CoroutineScope,
    Disposable {

    private val logger = Logger.getInstance(this::class.java)

    init {
        // Passing this as the parent disposable ties the subscription to this service, so the
        // listener is removed when the service is disposed.
        project.messageBus.connect(this).apply {
            subscribe(MavenImportListener.TOPIC, this@MavenProjectDependenciesModel)
        }
        init()
    }

    override fun dispose() {
        // Cancelling the context's job stops every coroutine launched in this scope.
        coroutineContext.cancel()
    }

    override suspend fun getAllModules(): Iterable<MutableModuleModel> {
        val mavenProjectsManager = MavenProjectsManager.getInstance(project)
        return mavenProjectsManager.nonIgnoredProjects.map {
            // mavenId.key identifies the model. The platform module may be null when no IDE module
            // matches, and such a project still gets a model.
            val moduleId = it.mavenId.key
            val module = mavenProjectsManager.findModule(it)
            val buildFile = it.file
            logger.info("for ${moduleId} platform module: ${module?.name} with buildFile: ${buildFile}")
            MutableModuleModel(
                moduleId,
                module,
                buildFile,
                project
            ).setDependencies(collectDependencies(it.dependencyTree, it.file, mavenProjectsManager.findModule(it)))
        }
    }

    /**
     * Rebuilds the whole model after any import, whichever projects or modules were involved.
     */
    override fun importFinished(importedProjects: Collection<MavenProject>, newModules: List<Module>) {
        logger.info("import finished:" + importedProjects.joinToString { it.displayName })
        refresh()
    }

    /**
     * Recurses through each node's dependencies. A node whose artifact lacks a group, artifact id
     * or version is dropped together with its whole subtree; for example, a node with a null
     * version and two children contributes nothing.
     */
    private fun collectDependencies(mavenDependencies: List<MavenArtifactNode>, file: VirtualFile, module: Module?) : List<Dependency> =
        mavenDependencies.mapNotNull { artifactNode ->
            artifactNode.artifact.createPackage()?.let {
                Dependency(
                    it,
                    collectDependencies(artifactNode.dependencies, file, module),
                    object : DataContext {
                        override fun getData(dataId: String): Any? {
                            return when {
                                CommonDataKeys.NAVIGATABLE.`is`(dataId) -> {
                                    // With no module, no navigatable is offered. Otherwise
                                    // navigation targets this package inside the given build file.
                                    if (module==null) null else UnifiedDependencyNavigatable(module, it, file)
                                }
                                // Any other data key yields null.
                                PlatformCoreDataKeys.MODULE.`is`(dataId) -> module
                                else -> null
                            }
                        }
                    }
                )
            }
        }
}

/*
 * Project service that keeps live, coroutine-driven views of the project's dependency modules and
 * packages. Four build-system and IDE models are merged by an aggregator into a module set.
 * Declared packages are re-read on a timer from each module's build declarations, while imported
 * packages follow each module's dependency flow. Both lists are joined into allPackages. Every
 * flow runs in this service's own scope, which dispose cancels.
 */
package org.jetbrains.security.model.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.externalSystem.DependencyModifierService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import org.jetbrains.security.model.ModuleModel
import org.jetbrains.security.model.ProjectDependenciesModel
import org.jetbrains.security.model.ProjectDependenciesModuleAggregator
import org.jetbrains.security.extension.gradle.GradleProjectDependenciesModel
import org.jetbrains.security.extension.maven.MavenProjectDependenciesModel
import org.jetbrains.security.package_.Package
import org.jetbrains.security.toPackageDeclaration

@Service
internal class ProjectDependenciesModelImpl(private val project: Project) : Disposable, ProjectDependenciesModel,
    CoroutineScope {
    private val logger = Logger.getInstance(this::class.java)
    /**
     * A SupervisorJob keeps one failed child from cancelling the other flows. Cancelling this
     * context in dispose stops the ticker and every stateIn below.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + CoroutineName("PackageChecker.ProjectDependenciesModelImpl")

    private val allModels: ProjectDependenciesModuleAggregator = ProjectDependenciesModuleAggregator(
        listOf(
            project.getService(GradleProjectDependenciesModel::class.java),
            project.getService(MavenProjectDependenciesModel::class.java),
            project.getService(IntellijModuleProjectDependenciesModel::class.java),
            project.getService(IntellijProjectDependenciesModel::class.java)
        ),
        this
    )

    /**
     * Ticks at a set interval for updating declarations
     */
    private val declarationCollectionTicker = ticker(
        10 * 60 * 1000L,
        0,
        context = coroutineContext
    ).receiveAsFlow()

    override val modules: StateFlow<Set<ModuleModel>> = allModels.modules
    /**
     * The ticker fires first at once (delay 0), then every 600000 ms (10 minutes). mapLatest
     * cancels a collection still running when a new tick arrives. Lazily means nothing is
     * collected until the first subscriber.
     */
    private val declaredPackages: StateFlow<List<Package>> = declarationCollectionTicker.mapLatest {
        getDeclaredDependencies()
    }.catch {
        logger.info(it)
    }.stateIn(this, SharingStarted.Lazily, listOf())

    /**
     * flatMapLatest drops the old combine whenever the module set changes. combine emits only
     * after every module's dependency flow has emitted at least once.
     */
    private val importedPackages: StateFlow<List<Package>> = modules.flatMapLatest { modules ->
        combine(modules.map { it.dependencies }) { moduleDeps ->
            moduleDeps.flatMap { deps -> deps.flatMap { dep -> dep.pkgs() } }
        }
    }.stateIn(this, SharingStarted.Lazily, listOf())

    /**
     * Plain concatenation, declared packages first, so a package both declared and imported
     * appears twice.
     */
    val allPackages = declaredPackages.combine(importedPackages) { a, b -> a + b }.stateIn(
        this,
        SharingStarted.Lazily,
        listOf()
    )

    /**
     * Eagerly starts at once, unlike the lazy flows above. Modules without a build file are
     * dropped, and modules sharing one file are grouped: two modules with build.gradle A map to A
     * -> [m1, m2].
     */
    val modulesByFile: StateFlow<Map<VirtualFile, List<ModuleModel>>> =
        modules.mapLatest { modules ->
            modules.mapNotNull { module ->
                module.buildFile?.let { it to module }
            }.groupBy({ it.first }, { it.second })
        }.stateIn(this, SharingStarted.Eagerly, mapOf())

    /**
     * Only the aggregated module models are refreshed. Declared packages change only on the next
     * tick.
     */
    override fun refresh() {
        allModels.refresh()
    }

    /**
     * smartReadAction waits until indexing is finished and runs the block under a read lock.
     */
    private suspend fun getDeclaredDependencies(): List<Package> = smartReadAction(project) {
        val modules = ModuleManager.getInstance(project).modules

        val dependencyModifierService = DependencyModifierService.getInstance(project)
        modules.flatMap { module ->
            try {
                dependencyModifierService.declaredDependencies(module)
            } catch (ise: IllegalStateException) {
                logger.info(ise)
                listOf()
            }.mapNotNull { it.toPackageDeclaration()?.pkg }
        }
    }

    override fun dispose() {
        coroutineContext.cancel()
    }
}

/*
 * Builds per-component dependency models for Gradle modules from the IDE's imported
 * external-system data and keeps them current. On construction the service subscribes to project
 * data import notifications. Each finished import sends a signal into a rendezvous channel; the
 * signals are debounced by 100 ms and then trigger a full re-collection passed to setModules, and
 * mapLatest cancels a collection still running when a newer signal arrives. Collection walks each
 * Gradle project's data tree for dependency graphs and pairs each graph with its module node and
 * build file. It then turns each component's compile dependency tree into Dependency objects that
 * carry a DataContext for navigation.
 */
package org.jetbrains.security.extension.gradle

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.dependencies.ComponentDependencies
import com.intellij.openapi.externalSystem.model.project.dependencies.DependencyNode
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleNavigatable
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.jetbrains.plugins.gradle.execution.build.CachedModuleDataFinder
import org.jetbrains.plugins.gradle.model.ExternalProject
import org.jetbrains.plugins.gradle.service.project.data.ExternalProjectDataCache
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.jetbrains.security.createMavenPackage
import org.jetbrains.security.extension.UnifiedDependencyNavigatable
import org.jetbrains.security.model.Dependency
import org.jetbrains.security.model.impl.MutableModuleModel
import org.jetbrains.security.model.impl.ProjectDependenciesModelBase

@Service
internal class GradleProjectDependenciesModel(private val project: Project) :
  ProjectDependenciesModelBase<MutableModuleModel>(SupervisorJob() + CoroutineName("org.jetbrains.security.GradleProjectDependenciesModel")),
  CoroutineScope,
  ProjectDataImportListener,
  Disposable {
  private val logger = Logger.getInstance(this::class.java)

  /**
   * Default capacity is rendezvous, so each send suspends until the debounced flow takes it;
   * onImportFinished therefore sends from a launched coroutine rather than blocking the listener.
   */
  private val importChannel = Channel<Unit>()

  init {
    // The connection is bound to this Disposable, so the subscription ends when the service is
    // disposed.
    project.messageBus.connect(this).subscribe(ProjectDataImportListener.TOPIC, this)

    init()

    // Re-collect modules once a burst of import notifications has settled
    importChannel
      .consumeAsFlow()
      .debounce(100)
      .mapLatest {
        // Replaces the whole module list on each run rather than merging with the previous one.
        setModules(collectModules())
      }
      .launchIn(this)
  }

  /**
   * Computes a fresh list on every call instead of returning what setModules last stored.
   */
  override suspend fun getAllModules(): Iterable<MutableModuleModel> {
    return collectModules()
  }

  override fun onImportFinished(projectPath: String?) {
    this.launch {
      importChannel.send(Unit)
    }
  }

  private suspend fun collectModules(): List<MutableModuleModel> {
    val externalProjects = collectExternalProject()
    // Projects without a structure node are skipped, and so is a graph whose parent MODULE node or
    // its data is missing. The result is one model per component per graph, flattened across
    // graphs and projects.
    return ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID).mapNotNull {
      val dependencyGraphs = ExternalSystemApiUtil.findAllRecursively(it.externalProjectStructure ?: return@mapNotNull null, ProjectKeys.DEPENDENCIES_GRAPH)

      dependencyGraphs.mapNotNull { dependencyGraph ->
        val node = ExternalSystemApiUtil.findParent(dependencyGraph, ProjectKeys.MODULE) ?: return@mapNotNull null
        val moduleData = node.data ?: return@mapNotNull null

        val moduleId = moduleData.id

        val externalProject = externalProjects[moduleId]
        // The build file is resolved through the VFS with refresh enabled. It is null when the
        // external project or its build file is not found.
        val file = externalProject?.buildFile?.let { VfsUtil.findFileByIoFile(it, true) }

        // The IDE module is looked up by internalName plus the component name, so internalName app
        // and component main give app.main. If no module has that name, it falls back to the
        // module owning the build file.
        dependencyGraph.data.componentsDependencies.map { component ->
          val module = ModuleManager.getInstance(project).findModuleByName(moduleData.internalName + "." + component.componentName) ?: findModule(file)

          collectDependencies(moduleId, file, module, component)
        }
      }.flatten()
    }.flatten()
  }

  private suspend fun collectDependencies(moduleId: String, file: VirtualFile?, module: Module?, componentDependencies: ComponentDependencies): MutableModuleModel {
    // Joins the external module id and the component name, so ":app" and "main" give ":app:main".
    val moduleID = "$moduleId:${componentDependencies.componentName}"

    logger.info("Collecting dependencies for $moduleID")

    // Only the component's compile dependency graph is used.
    return componentDependencies.compileDependenciesGraph.dependencies.let {
      collectDependencies(it, module, file)
    }.let {
      MutableModuleModel(moduleID, module, file, project).setDependencies(it)
    }
  }

  private fun collectDependencies(
    dependencyNodes: List<DependencyNode>,
    module: Module?,
    file: VirtualFile?,
  ): List<Dependency> {
    // Recursive: each node's children come from its own dependencies. A node for which
    // createMavenPackage returns null is dropped together with its whole subtree.
    return dependencyNodes.mapNotNull { dependencyNode ->
      createMavenPackage(dependencyNode)?.let { pkg ->
        Dependency(
          pkg,
          collectDependencies(dependencyNode.dependencies, module, file),
          dataContext = object : DataContext {
            override fun getData(dataId: String): Any? {
              return when {
                CommonDataKeys.NAVIGATABLE.`is`(dataId) -> {
                  // Navigation preference: module and build file together give
                  // UnifiedDependencyNavigatable, a module alone gives module navigation, a file
                  // alone opens the build file, and otherwise the result is nothing.
                  if (module != null && file != null) UnifiedDependencyNavigatable(module, pkg, file)
                  else if (module != null) ModuleNavigatable(module)
                  else if (file != null) OpenFileDescriptor(project, file)
                  else null
                }
                PlatformCoreDataKeys.MODULE.`is`(dataId) -> module
                else -> null
              }
            }
          }
        )
      }
    }
  }

  @OptIn(ExperimentalStdlibApi::class)
  private fun collectExternalProject(): Map<String, ExternalProject> {
    // Gathers every ExternalProject under each Gradle project's structure, plus all nested child
    // projects, keyed by id; when ids repeat, associateBy keeps the last one.
    return ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID).flatMap {
      val externalProjectStructure = it.externalProjectStructure ?: return@flatMap emptyList()
      val externalProjects = ExternalSystemApiUtil.findAllRecursively(externalProjectStructure, ExternalProjectDataCache.KEY).map { dataNode -> dataNode.data }

      buildList {
        collectExternalProjectRecursive(externalProjects, this)
      }
    }.associateBy { it.id }
  }

  /**
   * Depth-first: a whole level is added before descending into each project's childProjects.
   */
  private fun collectExternalProjectRecursive(projects: Iterable<ExternalProject>, acc: MutableList<ExternalProject>) {
    acc.addAll(projects)
    projects.forEach {
      collectExternalProjectRecursive(it.childProjects.values, acc)
    }
  }

  private fun findModule(file: VirtualFile?): Module? {
    val virtualFile = file ?: return null

    // Index and module lookups run inside a read action. The build file's owning module is mapped,
    // through its cached main module data, to the module with that name; if any step yields null,
    // the result is null.
    return ReadAction.compute<Module?, Throwable> {
      ProjectFileIndex.getInstance(project).getModuleForFile(virtualFile)?.let { module ->
        CachedModuleDataFinder.getInstance(project).findMainModuleData(module)?.data?.moduleName?.let { moduleName ->
          ModuleManager.getInstance(project).findModuleByName(moduleName)
        }
      }
    }
  }

  override fun dispose() {
    // Cancelling the context stops the import flow and any send coroutines still waiting.
    coroutineContext.cancel()
  }
}

/*
 * Finds where selected dependencies are used in the code. It reads the dependency list from the
 * event, groups the dependencies by their module and picks the module libraries whose package
 * matches. It then runs a background task that analyzes one ForwardDependenciesBuilder per module
 * and library pair. When the task finishes, PackageCheckerViewService shows the usages, or an
 * error if nothing was found.
 */
package org.jetbrains.security.toolwindow.tree.actions

import com.intellij.analysis.AnalysisScope
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.impl.scopes.LibraryScope
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.roots.libraries.Library
import com.intellij.packageDependencies.ForwardDependenciesBuilder
import org.jetbrains.security.RegistryKeys
import org.jetbrains.security.createPackage
import org.jetbrains.security.model.Dependency
import org.jetbrains.security.toolwindow.controller.PackageCheckerViewService

/**
 * This key carries the selected dependencies that both update and actionPerformed read from the
 * event.
 */
val PKGS_LIST = DataKey.create<List<Dependency>>("VulnerabilityScanner.PackageList")

class FindUsagesAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val packages = e.getData(PKGS_LIST) ?: return
    // Dependencies with no MODULE in their data context are dropped. For example, two dependencies
    // of module A become one entry for A holding every A library that matches either package.
    val module2libraries = packages.mapNotNull {
      it.dataContext.getData(PlatformCoreDataKeys.MODULE)?.let { module ->
        module to it
      }
    }.groupBy({ it.first }, { it.second })
      .mapValues { (module, dependencies) ->
        val pkgSet = dependencies.map { it.pkg }.toSet()
        buildList<Library> {
          // Collect the module's libraries that correspond to the requested packages
          OrderEnumerator.orderEntries(module).forEachLibrary { library ->
            if (pkgSet.contains(createPackage(library))) {
              add(library)
            }
            // Returning true keeps the enumeration going, so every library of the module is
            // checked.
            true
          }
        }
      }
    runFindTask(project, module2libraries)
  }

  private fun runFindTask(project: Project, module2libraries: Map<Module, List<Library>>) {
    object : Task.Backgroundable(project, "Find usages") {
      /**
       * This is assigned in run, and onSuccess reads it after run has completed normally.
       */
      private lateinit var forwardDependenciesBuilders: List<ForwardDependenciesBuilder>
      override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = false
        indicator.text2 = "Collecting libraries to search"
        // This makes one builder per module and library pair, so a module with no matching library
        // adds none.
        forwardDependenciesBuilders = module2libraries.flatMap { (module, libraries) ->
          libraries.map { lib ->
            ForwardDependenciesBuilder(project, AnalysisScope(module), LibraryScope(project, lib))
          }
        }
        indicator.text2 = "Looking usages"
        forwardDependenciesBuilders.forEachIndexed { index, forwardDependenciesBuilder ->
          indicator.fraction = index.toDouble() / forwardDependenciesBuilders.size
          forwardDependenciesBuilder.analyze()
        }
      }

      override fun onSuccess() {
        // The list is empty when no dependency had a module or no library matched its package.
        if (forwardDependenciesBuilders.isEmpty()) {
          PackageCheckerViewService.getInstance(project)
            .showErrorNotification("Failed to find corresponding Library or Module for requested dependency")
          return
        }
        PackageCheckerViewService.getInstance(project).showUsages(forwardDependenciesBuilders)
      }
    }.queue()
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT runs update on a background thread, where reading the data context is allowed.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    // The action is shown only with a project, the registry feature flag on and at least one
    // selected dependency.
    presentation.isEnabledAndVisible = e.project != null && RegistryKeys.findUsagesFeature && !e.getData(PKGS_LIST).isNullOrEmpty()
  }
}

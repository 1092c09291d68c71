/*
 * Project service that sends build-file and module requests to the first registered
 * BuildFileProvider extension that supports the file or module. Read requests return empty results
 * when no provider matches. The exception is importedDependencies for a file, which throws, as do
 * declareDependency and updateDependency. The declared dependencies of a file come instead from
 * DependencyModifierService for each of the file's modules.
 */
package org.jetbrains.security.service

import com.intellij.buildsystem.model.DeclaredDependency
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.psi.PsiFile

import org.jetbrains.security.api.BuildFileProvider
import org.jetbrains.security.api.PackageDeclaration
import org.jetbrains.security.model.impl.ProjectDependenciesModelImpl
import org.jetbrains.security.package_.Package
import org.jetbrains.security.toPackageDeclaration

@Service
class PackageService(private val project: Project) {
  private val projectModulesModel: ProjectDependenciesModelImpl = project.service()

  companion object {
    fun getInstance(project: Project): PackageService = project.service()
  }

  fun isBuildFile(psiFile: PsiFile): Boolean = fileProvider(psiFile) != null

  fun declaredDependencies(psiFile: PsiFile): List<PackageDeclaration> {
    val service = DependencyModifierService.getInstance(project)
    val moduleModelList = getModule(psiFile)

    // Declarations that have no PSI element, or whose element lies in another file, are dropped by
    // the final filter.
    return moduleModelList
      .flatMap {
        // When reading a module throws IllegalStateException, the error is logged and that module
        // counts as having no dependencies, so the other modules still contribute.
        val declaredDependencies = try {
          service.declaredDependencies(it)
        } catch (ise: IllegalStateException) {
          Logger.getInstance(PackageService::class.java).warn(ise)
          emptyList()
        }

        declaredDependencies.mapNotNull(DeclaredDependency::toPackageDeclaration)
      }.filter { it.psiElement?.containingFile == psiFile }
  }

  fun declaredDependencies(module: Module): List<PackageDeclaration> = fileProvider(module)?.declaredPackages(module).orEmpty()

  fun calculateRoots(file: PsiFile, packages: List<Package>): Map<Package, List<Package>> {
    return fileProvider(file)?.getRoots(file, packages).orEmpty()
  }

  fun importedDependencies(psiFile: PsiFile): List<Package> {
    return fileProvider(psiFile)?.importedPackages(psiFile)
           ?: error("Unmanaged file: ${psiFile.name}")
  }

  fun declareDependency(psiFile: PsiFile, pkg: Package) {
    fileProvider(psiFile)?.declarePackage(psiFile, pkg)
    ?: error("Unmanaged file: ${psiFile.name}")
  }

  fun updateDependency(psiFile: PsiFile, pkg: Package, version : String) {
    fileProvider(psiFile)?.updatePackageDeclaration(psiFile, pkg, version)
    ?: error("Unmanaged file: ${psiFile.name}")
  }

  /**
   * Both fileProvider overloads pick the first extension that accepts the argument, in
   * registration order. A null result means the file or module is not managed by any provider.
   */
  private fun fileProvider(psiFile: PsiFile): BuildFileProvider? {
    return BuildFileProvider.EP_NAME
      .getExtensionList(psiFile.project)
      .find {
        it.supports(psiFile)
      }
  }

  private fun fileProvider(module: Module): BuildFileProvider? {
    return BuildFileProvider.EP_NAME
      .getExtensionList(module.project)
      .find {
        it.supports(module)
      }
  }

  fun importedDependencies(module: Module): List<Package> {
    return fileProvider(module)?.importedPackages(module).orEmpty()
  }

  /**
   * Uses the modules that the dependencies model maps to this virtual file, skipping entries
   * without a platform module. A mapped but empty list is returned as is. Only a file missing from
   * the map falls back to the index lookup, run under a read action.
   */
  private fun getModule(file: PsiFile): List<Module> =
    projectModulesModel.modulesByFile.value[file.virtualFile]
      ?.mapNotNull { it.platformModule }
    ?: ReadAction.compute<List<Module>, Throwable> {
      file.virtualFile?.let { vFile -> listOfNotNull(ProjectFileIndex.getInstance(project).getModuleForFile(vFile)) }
    }
}

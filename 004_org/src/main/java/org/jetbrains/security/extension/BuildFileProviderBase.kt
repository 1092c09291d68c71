/*
 * Shared base for build file providers that read and edit maven dependencies through the IDE's
 * DependencyModifierService. File-based operations resolve the file's module with getModule and
 * delegate to the module-based versions. declaredPackages(module) instead finds the module's build
 * script with moduleScript. Subclasses supply those two lookups and may override versionFallback
 * to recover versions a declaration omits.
 */
package org.jetbrains.security.extension

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.libraries.Library
import com.intellij.psi.PsiFile
import org.jetbrains.security.createPackage
import org.jetbrains.security.api.BuildFileProvider
import org.jetbrains.security.api.PackageDeclaration
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.toPackageDeclaration

abstract class BuildFileProviderBase(
    protected val project: Project
) : BuildFileProvider {
    val logger: Logger = Logger.getInstance(BuildFileProviderBase::class.java)

    /**
     * Module that owns the given build file; each file-based override in this class routes through
     * it.
     */
    abstract fun getModule(file: PsiFile): Module

    override fun declaredPackages(file: PsiFile): List<PackageDeclaration> =
        declaredPackages(file, getModule(file))

    override fun declaredPackages(module: Module): List<PackageDeclaration> =
        declaredPackages(moduleScript(module), module)

    /**
     * Turns the module's declared dependencies into maven packages, keeping each PSI element so
     * callers can navigate to the declaration. Entries without an artifactId are dropped, and
     * entries without a version survive only if versionFallback supplies one.
     */
    protected open fun declaredPackages(file: PsiFile?, module: Module): List<PackageDeclaration> {
        val modifierService = DependencyModifierService.getInstance(project)

        val declaredDependencies = try {
            modifierService.declaredDependencies(module)
        } catch (ise: IllegalStateException) {
            logger.debug(ise)
            return emptyList()
        }

        return declaredDependencies.mapNotNull {
            val artifactId = it.coordinates.artifactId ?: return@mapNotNull null

            val version = it.coordinates.version ?: run {
                logger.debug("Declared dependency without version\n${it.unifiedDependency.displayName}\n Using model fallback")

                val fallbackVersion = versionFallback(file, module, it.unifiedDependency)

                if (fallbackVersion == null) {
                    logger.debug("Fallback failed")
                    return@mapNotNull null
                }

                fallbackVersion
            }

            val pkg = Package(PackageType.maven, it.coordinates.groupId, artifactId, version)
            PackageDeclaration(pkg, it.psiElement)
        }

    }

    /**
     * By default there is no fallback, so versionless declarations are skipped unless a subclass
     * overrides this.
     */
    protected open fun versionFallback(file: PsiFile?, module: Module, unifiedDependency: UnifiedDependency): String? = null

    abstract fun moduleScript(module: Module): PsiFile?

    override fun updatePackageDeclaration(module: Module, pkg: Package, version: String) {
        // Takes the first declaration whose package matches pkg, copies it with only the version
        // replaced, and asks the service to swap it in; if nothing matches, an error is logged
        // instead.
        DependencyModifierService.getInstance(project).declaredDependencies(module)
            .find { it.toPackageDeclaration()?.pkg?.matches(pkg) == true }
            ?.unifiedDependency
            ?.run {
                val updatedCoordinates = coordinates.copy(version = version)
                val updatedUnifiedDependency = copy(coordinates = updatedCoordinates)
                DependencyModifierService.getInstance(project).updateDependency(module, this, updatedUnifiedDependency)
            } ?: logger.error("There are no ${pkg.coordinates} in ${module.name} module")
    }

    override fun declarePackage(module: Module, pkg: Package) {
        DependencyModifierService.getInstance(project).addDependency(module, pkg.toDependency())
    }

    override fun updatePackageDeclaration(file: PsiFile, pkg: Package, version: String) {
        updatePackageDeclaration(getModule(file), pkg, version)
    }

    override fun declarePackage(file: PsiFile, pkg: Package) {
        declarePackage(getModule(file), pkg)
    }

    /**
     * Builds a UnifiedDependency from namespace, name and version value, using a constructor that
     * takes no scope.
     */
    @Deprecated("DependencyModifier requires scope")
    @Suppress("DEPRECATION")
    protected fun Package.toDependency() = UnifiedDependency(namespace, name, version.value)

    override fun importedPackages(module: Module): List<Package> {
        val pkgs = ArrayList<Package>()
        // Collects a package for each library in the module's order entries, skipping libraries
        // that createPackage cannot map.
        ModuleRootManager.getInstance(module).orderEntries().forEachLibrary { library: Library ->
            createPackage(library)?.run(pkgs::add)
            // Returning true keeps forEachLibrary going through every library.
            true
        }
        return pkgs
    }
}

/*
 * Maps Gradle build scripts and the modules they belong to, using the data the IDE keeps from the
 * last Gradle import. It can find a module's build script, list the Maven packages a module
 * imports and give the root dependencies from the module's dependency graph. It can also rewrite
 * the version of one declared dependency. Lookups of packages and roots go from a file to its
 * module, then to the module's main imported data node, then to the child nodes. They return an
 * empty result when any step finds nothing.
 */
package org.jetbrains.security.extension.gradle

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.project.LibraryData
import com.intellij.openapi.externalSystem.model.project.LibraryDependencyData
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencies
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.plugins.gradle.execution.build.CachedModuleDataFinder
import org.jetbrains.plugins.gradle.model.ExternalProject
import org.jetbrains.plugins.gradle.service.project.data.ExternalProjectDataCache
import org.jetbrains.plugins.gradle.util.GradleConstants
import org.jetbrains.security.extension.BuildFileProviderBase
import org.jetbrains.security.extension.gradle.workaround.DependencyModificator
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.rootDependencies
import org.jetbrains.security.toPackageDeclaration

class GradleBuildFileProvider(project: Project) : BuildFileProviderBase(project) {

    override fun getModule(file: PsiFile): Module {
        // Throws IllegalStateException with an empty message when the file lies outside every
        // module.
        ProjectFileIndex.getInstance(file.project).getModuleForFile(file.virtualFile)?.let { return it }
        error("")
    }

    override fun moduleScript(module: Module): PsiFile? {
        // The build file comes from the imported Gradle project data, so this is null for modules
        // that are not Gradle modules or that are not yet imported.
        val buildFile = findExternalProject(project, module)?.buildFile ?: return null
        // Passing true lets the virtual file system refresh so that it can see a file it has not
        // loaded yet.
        val vf = VfsUtil.findFileByIoFile(buildFile, true) ?: return null
        return PsiManager.getInstance(this.project).findFile(vf)
    }

    override fun supports(file: PsiFile): Boolean {
        // The null check stops a file without a virtual file from matching a module that has no
        // build file.
        return project.service<GradleProjectDependenciesModel>().modules.value.any { it.buildFile != null && it.buildFile == file.virtualFile }
    }

    override fun supports(module: Module): Boolean {
        return ExternalSystemApiUtil.isExternalSystemAwareModule(GradleConstants.SYSTEM_ID, module)
    }

    override fun updatePackageDeclaration(module: Module, pkg: Package, version: String) {
        // Takes the first declared dependency whose package declaration matches, so duplicates
        // after the first are left alone.
        val gradleDep = DependencyModifierService.getInstance(project).declaredDependencies(module).firstOrNull {
            it.toPackageDeclaration()?.pkg?.matches(pkg) == true
        }
        val dependency: UnifiedDependency = gradleDep?.unifiedDependency
            ?: error("THere are no ${pkg.coordinates} in ${module.name} module")
        // Only the version changes. For example, group:name:1.0 updated to 1.2 keeps the group and
        // name and becomes group:name:1.2.
        val updatedDependency = dependency.copy(coordinates = dependency.coordinates.copy(version = version))


        val mod = DependencyModificator.getModificator(project)
        // Without a modificator the build script is left unchanged and the only trace is the info
        // log entry.
        if (mod != null) {
            mod.updateDependency(module, dependency, updatedDependency)
        } else {
            logger.info("Gradle workaround is missed")
        }
    }

    override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, List<Package>> {
        val moduleDataFinder =
            CachedModuleDataFinder.getInstance(this.project)
        val module = ProjectFileIndex.getInstance(file.project).getModuleForFile(file.virtualFile) ?: return emptyMap()

        // Roots are read only from the main module data, not from other source sets.
        val moduleData = moduleDataFinder.findMainModuleData(module) ?: return emptyMap()

        val projectDependencies: ProjectDependencies =
            ExternalSystemApiUtil.find(moduleData, ProjectKeys.DEPENDENCIES_GRAPH)?.data ?: return emptyMap()
        return rootDependencies(projectDependencies)
    }

    override fun importedPackages(file: PsiFile): List<Package> {
        val moduleDataFinder =
            CachedModuleDataFinder.getInstance(this.project)
        val module =
            ProjectFileIndex.getInstance(file.project).getModuleForFile(file.virtualFile) ?: return emptyList()

        val moduleData = moduleDataFinder.findMainModuleData(module) ?: return emptyList()

        // Searches the whole subtree under the module node, not only its direct children.
        val libraryNodes = ExternalSystemApiUtil.findAllRecursively(moduleData, ProjectKeys.LIBRARY_DEPENDENCY)
        return libraryNodes.mapNotNull {
            val libraryData = it.data as LibraryDependencyData
            // Assumes every library dependency targets LibraryData; any other target type would
            // throw ClassCastException.
            val target = libraryData.target as LibraryData
            val namespace = target.groupId
            // Entries without an artifact id or version are dropped, but a null group id is passed
            // through into the Package.
            val name = target.artifactId ?: return@mapNotNull null
            val version = target.version ?: return@mapNotNull null

            Package(PackageType.maven, namespace, name, version)
        }
    }

    private fun findExternalProject(project: Project, module: Module): ExternalProject? {
        // Gives null at each missing step: a module not linked to Gradle, no external project
        // path, or no imported project data.
        if (!ExternalSystemApiUtil.isExternalSystemAwareModule(GradleConstants.SYSTEM_ID, module)) {
            return null
        }

        val externalProjectId: String = ExternalSystemApiUtil.getExternalProjectPath(module) ?: run {
            logger.debug(
                "Root external project was not yet imported, project=${project.projectFilePath}, module=${module.moduleFilePath}"
            )
            return null
        }


        val externalProjectData =
            ExternalSystemApiUtil.findProjectData(project, GradleConstants.SYSTEM_ID, externalProjectId) ?: return null
        // Reads the ExternalProject stored under the cache key on the imported project node.
        return ExternalSystemApiUtil.find(externalProjectData, ExternalProjectDataCache.KEY)?.data
    }
}

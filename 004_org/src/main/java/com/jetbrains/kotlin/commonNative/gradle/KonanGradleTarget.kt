/*
 * Finds the IDE modules and source root directories that belong to a Kotlin/Native target, using
 * Gradle project data imported into the IDE. findSourceRootsDirectories draws modules from
 * findSourceModules. findSourceModules first collects the project paths that this target's
 * framework binaries export. It then walks every Gradle module node, keeping the target's own node
 * and the exported ones. In each kept node, native target data with a matching binary admits its
 * source sets, which are mapped to IDE modules with test modules dropped. Both results are lazy
 * sequences, so the project data is read only as they are iterated.
 */
package com.jetbrains.kotlin.commonNative.gradle

import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.service.project.IdeModelsProviderImpl
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import kotlin.sequences.Sequence
import kotlin.sequences.sequence
import org.jetbrains.kotlin.idea.base.facet.implementedModules
import org.jetbrains.kotlin.idea.base.facet.isTestModule
import org.jetbrains.kotlin.konan.target.CompilerOutputKind
import org.jetbrains.kotlin.platform.konan.NativePlatformUnspecifiedTarget
import org.jetbrains.plugins.gradle.model.ExternalProjectDependency
import org.jetbrains.plugins.gradle.model.data.GradleSourceSetData
import org.jetbrains.plugins.gradle.util.GradleConstants

abstract class KonanGradleTarget {
    /**
     * Id of this target's Gradle module node; both lookups compare it with moduleNode.data.id.
     */
    abstract val moduleId: String

    fun findSourceModules(project: Project, targetPlatform: String): Sequence<Module> = sequence {
        val exportedDependenciesIds = getModuleExportedDependenciesIds(project)
        val modelsProvider = IdeModelsProviderImpl(project)

        for (projectInfo in ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID)) {
            val externalProjectStructure = projectInfo.externalProjectStructure ?: continue

            for (moduleNode in ExternalSystemApiUtil.findAll(externalProjectStructure, ProjectKeys.MODULE)) {
                val id = moduleNode.data.id
                // The target's own module is not exported; other modules count only if exported by its frameworks
                val isExported = when {
                    id == moduleId -> false
                    exportedDependenciesIds.contains(id) -> true
                    else -> continue
                }

                // Source sets are read only when some native target node of this module passes
                // hasProperTarget, and at most once per module node.
                val sourceSets by lazy(LazyThreadSafetyMode.NONE) {
                    ExternalSystemApiUtil.findAll(moduleNode, GradleSourceSetData.KEY).map { it.data }
                }

                ExternalSystemApiUtil.findAll(moduleNode, NATIVE_TARGET_DATA_KEY).forEach { nativeTargetNode ->
                    val nativeTarget = nativeTargetNode.data
                    // For the target's own module (isExported false) only a FRAMEWORK binary
                    // qualifies; for an exported module, a binary of any type qualifies if its
                    // platform matches.
                    if (nativeTarget.hasProperTarget(targetPlatform, isExported)) {
                        sourceSets.forEach { sourceSet ->
                            if (sourceSet.id in nativeTarget.moduleIds) {
                                modelsProvider.findIdeModule(sourceSet)
                                    ?.takeIf { !it.isTestModule }
                                    ?.let { yield(it) }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers the projectPath of every project dependency exported by the FRAMEWORK binaries of
     * the node matching moduleId; the set drops repeats. If nothing is exported, findSourceModules
     * keeps only the target's own module.
     */
    private fun getModuleExportedDependenciesIds(project: Project): Set<String> {
        val moduleExportedDependencies: MutableSet<String> = mutableSetOf()
        for (projectInfo in ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID)) {
            val externalProjectStructure = projectInfo.externalProjectStructure ?: continue

            for (moduleNode in ExternalSystemApiUtil.findAll(externalProjectStructure, ProjectKeys.MODULE)) {
                if (moduleNode.data.id == moduleId) {
                    ExternalSystemApiUtil.findAll(moduleNode, NATIVE_TARGET_DATA_KEY).forEach { nativeTargetNode ->
                    val nativeTarget = nativeTargetNode.data
                        moduleExportedDependencies.addAll(nativeTarget.binaries
                            .filter { it.type == CompilerOutputKind.FRAMEWORK.name }
                            .flatMap { it.exportDependencies }
                            .filterIsInstance<ExternalProjectDependency>()
                            .map { it.projectPath }
                        )
                    }
                }
            }
        }
        return moduleExportedDependencies
    }

    fun findSourceRootsDirectories(project: Project, targetPlatform: String): Sequence<VirtualFile> = sequence {
        for (module in findSourceModules(project, targetPlatform)) {
            // The false argument leaves out test source roots. There is no de-duplication, so a
            // root can be yielded more than once when several modules implement the same module.
            yieldAll(ModuleRootManager.getInstance(module).getSourceRoots(false).asList())
            for (implementedModule in module.implementedModules) {
                yieldAll(ModuleRootManager.getInstance(implementedModule).getSourceRoots(false).asList())
            }
        }
    }

    /**
     * True when any binary either targets the requested platform or is checked against the
     * unspecified-target name, which matches every platform, and when the module is exported or
     * that binary is a framework.
     */
    private fun NativeTargetData.hasProperTarget(
        targetPlatform: String,
        isExported: Boolean
    ): Boolean = binaries.any {
        (it.targetPlatform == targetPlatform || targetPlatform == NativePlatformUnspecifiedTarget.targetName ) &&
                (isExported || it.type == CompilerOutputKind.FRAMEWORK.name)
    }
}

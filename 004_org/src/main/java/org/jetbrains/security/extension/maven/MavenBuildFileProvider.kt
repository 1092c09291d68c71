/*
 * Adapts Maven-imported projects to the shared build-file provider contract. A PsiFile or Module
 * is first resolved to its MavenProject through MavenProjectsManager. That project's flat
 * dependency list or its dependency tree is then turned into Package values. Artifacts missing a
 * group, artifact id or version are dropped by createPackage.
 */
package org.jetbrains.security.extension.maven

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.utils.MavenUtil
import org.jetbrains.security.extension.BuildFileProviderBase
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.rootDependencies

class MavenBuildFileProvider (project : Project) : BuildFileProviderBase(project) {

    override fun supports(file: PsiFile) =
        MavenDomUtil.isProjectFile(file) && MavenDomUtil.findContainingMavenizedModule(file) != null

    override fun supports(module: Module) = MavenUtil.isMavenModule(module)

    /**
     * Callers should check supports(file) first, since a file outside any Mavenized module makes
     * this throw IllegalStateException.
     */
    override fun getModule(file: PsiFile): Module = MavenDomUtil.findContainingMavenizedModule(file) ?: error("Non Maven file")

    /**
     * Reads the flat dependency list of the Maven project that owns this build file. When no
     * project is found, the result is an empty list.
     */
    override fun importedPackages(file: PsiFile): List<Package> =
        MavenProjectsManager.getInstance(project).findProject(file.virtualFile)?.dependencies?.mapNotNull {
            it.createPackage()
        } ?: emptyList()

    override fun importedPackages(module: Module): List<Package> =
        MavenProjectsManager.getInstance(project).findProject(module)?.dependencies?.mapNotNull {
            it.createPackage()
        } ?: emptyList()


    /**
     * The pkgs argument is not consulted. Roots come from the dependency tree, with each node's
     * children read from its dependencies and a null node treated as having none.
     */
    override fun getRoots(file: PsiFile, pkgs: List<Package>): Map<Package, List<Package>> {
        val virtualFile = file.virtualFile ?: return emptyMap()
        val projectsManager = MavenProjectsManager.getInstance(project)
        val mavenProject = projectsManager.findProject(virtualFile) ?: return emptyMap()

        return rootDependencies(mavenProject.dependencyTree, { it.artifact.createPackage() }, { it?.dependencies ?: emptyList() })
    }

    /**
     * Matches only groupId and artifactId against the top-level tree nodes and ignores file. The
     * first match's version wins, and the result is null if nothing matches.
     */
    override fun versionFallback(file: PsiFile?, module: Module, unifiedDependency: UnifiedDependency): String? {
        val projectsManager = MavenProjectsManager.getInstance(project)
        val mavenProject = projectsManager.findProject(module) ?: return null
        return mavenProject.dependencyTree.firstOrNull {
            it.artifact.groupId == unifiedDependency.coordinates.groupId && it.artifact.artifactId == unifiedDependency.coordinates.artifactId
        }?.artifact?.version
    }

    override fun moduleScript(module: Module): PsiFile? {
        return MavenProjectsManager.getInstance(project).findProject(module)?.file?.let {
            PsiManager.getInstance(project).findFile(it)
        }
    }
}

/**
 * For example, an artifact with a groupId and artifactId but a null version yields null, so
 * mapNotNull callers skip it.
 */
fun MavenArtifact.createPackage(): Package? {
    val namespace = this.groupId ?: return null
    val name = this.artifactId ?: return null
    val version = this.version ?: return null
    return Package(PackageType.maven, namespace, name, version)
}

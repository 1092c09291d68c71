/*
 * Turns build-system dependencies, IDE libraries and external-system dependency nodes into Package
 * values, and adds helpers around them: severity icons, class lookup inside a matching library's
 * scope, and a vulnerability's reference link. libraryScope relies on createPackage to parse each
 * project library before comparing it with the wanted package. rootDependencies gathers the
 * compile dependency graphs of every project component and inverts them, so each transitive
 * package maps to the root packages that pull it in.
 */
package org.jetbrains.security

import com.intellij.buildsystem.model.DeclaredDependency
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.model.project.dependencies.ArtifactDependencyNode
import com.intellij.openapi.externalSystem.model.project.dependencies.DependencyNode
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencies
import com.intellij.openapi.externalSystem.util.IteratorUtils.AbstractObjectGraphIterator
import com.intellij.openapi.module.impl.scopes.LibraryScope
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.libraries.LibraryEx
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.PsiShortNamesCache
import org.jetbrains.idea.maven.utils.library.RepositoryLibraryProperties
import org.jetbrains.security.api.PackageDeclaration
import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType
import org.jetbrains.security.problems.vulnerabilities.Severity
import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import java.util.LinkedList
import javax.swing.Icon

fun Severity.severityIcon(): Icon {
    return when (type) {
        Severity.Type.Low -> PackageCheckerIcons.Severity.Lowall
        Severity.Type.Medium -> PackageCheckerIcons.Severity.Medall
        // High and Critical share one icon, so they look the same in the UI.
        Severity.Type.High, Severity.Type.Critical -> PackageCheckerIcons.Severity.Highall
    }
}

fun Severity.severityTreeIcon(): Icon {
    return when (type) {
        Severity.Type.Low -> PackageCheckerIcons.Severity.Lowall_tree
        Severity.Type.Medium -> PackageCheckerIcons.Severity.Medall_tree
        Severity.Type.High, Severity.Type.Critical -> PackageCheckerIcons.Severity.Highall_tree
    }
}

/**
 * Dependencies with no artifactId or no version give null, while groupId is passed on as it is.
 */
fun UnifiedDependency.toPackage(): Package? {
    val artifactId = coordinates.artifactId ?: return null
    val version = coordinates.version ?: return null
    return Package(PackageType.maven, coordinates.groupId, artifactId, version)
}


fun DeclaredDependency.toPackageDeclaration(): PackageDeclaration? {
    val p = unifiedDependency.toPackage() ?: return null
    return PackageDeclaration(p, this.psiElement)
}

/**
 * Picks the first library in the project table whose parsed package matches pkg. Libraries that
 * createPackage cannot parse are skipped.
 */
fun Project.libraryScope(pkg: Package): LibraryScope? {
    val library = LibraryTablesRegistrar.getInstance().getLibraryTable(this).libraries.find { l ->
        val p = createPackage(l)
        p?.matches(pkg) ?: false
    }
    return if(library == null) null else LibraryScope(this, library)
}

fun LibraryScope.findByFqn(fqnName: String): PsiClass? {
    // Throws if the scope was built without a project.
    val project = this.project!!
    return JavaPsiFacade.getInstance(project).findClass(fqnName, this)
}

fun LibraryScope.findByShortName(shortName: String): PsiClass? {
    val project = this.project!!
    // When several classes share the short name, only the first one the cache returns is used.
    return PsiShortNamesCache.getInstance(project).getClassesByName(shortName, this)
        .getOrNull(0)
}

fun rootDependencies(projectDependencies: ProjectDependencies): Map<Package, List<Package>> {
    val destination = mutableListOf<DependencyNode>()
    projectDependencies.componentsDependencies.forEach {
        val compileDependenciesGraph = it.compileDependenciesGraph
        destination += compileDependenciesGraph.dependencies
    }
    // The roots are the direct dependencies of every component's compile graph, merged into one
    // list.
    return rootDependencies(destination, { node -> createMavenPackage(node) }, { it?.dependencies ?: emptyList() })
}

/**
 * Maps each descendant package to the root packages it is reachable from. For example, root A with
 * child B, and B with child C, gives {B: [A], C: [A]}. A root only becomes a key if it is also a
 * descendant of another root. A package reached from two roots lists both of them.
 */
fun <T> rootDependencies(rootNodes: List<T>, pkgMapper: (T) -> Package?, getChildren: (T?) -> List<T>): Map<Package, List<Package>> {
    fun T.findChildren(): List<T> {
        // The iterator starts from the root's children, so the root itself is not among the
        // results.
        return object : AbstractObjectGraphIterator<T>(getChildren(this)) {
            override fun getChildren(element: T?): Collection<T> {
                // invoke the captured function, not this member
                return getChildren.invoke(element).toMutableList()
            }
        }.asSequence().toList()
    }
    val logger = Logger.getInstance("org.jetbrains.security.dependencies.calculator")
    val result = hashMapOf<Package, MutableList<Package>>()
    rootNodes.forEach {
        val rootPackage = pkgMapper(it)
        if (rootPackage == null) {
            logger.debug("Fail to parse package from $it")
            return@forEach
        }

        val children = it.findChildren()
        children.forEach { child ->
            val childPackage = pkgMapper(child)
            // An unparsable child is skipped, but the walk still covers its descendants.
            if (childPackage == null) {
                logger.debug("Fail to parse package from $child")
                return@forEach
            }
            result.getOrPut(childPackage) { LinkedList() } += rootPackage
        }
    }
    return result
}

private val packageTypes: Map<String, PackageType> = mapOf(
    "Maven" to PackageType.maven,
    "Gradle" to PackageType.maven,
)

fun createPackage(library: Library): Package? {
    try {
        // Expects "type:group:name:version". If the name has fewer than four parts, or is null,
        // destructuring throws and the catch block falls back to the repository descriptor. For
        // example, "Maven: g:a:1.0" gives g, a and 1.0 after trimming.
        val (type, namespace, name, version) = library.name?.split(":") ?: listOf()
        // The type is matched untrimmed. An unknown type returns null here without trying the
        // descriptor.
        val packageType = packageTypes[type] ?: return null
        return Package(packageType, namespace.trim(), name.trim(), version.trim())
    } catch (e: Throwable) {
        val descriptor = ((library as? LibraryEx)?.properties as? RepositoryLibraryProperties)?.repositoryLibraryDescriptor ?: return null
        return Package(PackageType.maven, descriptor.groupId, descriptor.artifactId, descriptor.version)
    }
}

fun createMavenPackage(node: DependencyNode): Package? {
    try {
        // Only artifact nodes carry group, module and version, so other node kinds give null.
        if (node !is ArtifactDependencyNode) return null
        return Package(PackageType.maven, node.group, node.module, node.version)
    } catch (e: Throwable) {
        return null
    }
}

fun Vulnerability.getReference(): String {
    // A blank reference is replaced by a fixed advisory URL built from the cve.
    if (this.reference.isBlank()) {
        return "https://advisory.checkmarx.net/advisory/vulnerability/$cve"
    }
    return this.reference
}

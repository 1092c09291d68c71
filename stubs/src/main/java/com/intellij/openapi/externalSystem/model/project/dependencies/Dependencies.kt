// Stand-in for the host IDE's imported dependency graphs of a module's components.
package com.intellij.openapi.externalSystem.model.project.dependencies

class ProjectDependencies(val componentsDependencies: List<ComponentDependencies>)

class ComponentDependencies(val componentName: String, val compileDependenciesGraph: DependencyScopeNode)

interface DependencyNode {
    val dependencies: List<DependencyNode>
}

class DependencyScopeNode(override val dependencies: List<DependencyNode>) : DependencyNode

data class ArtifactDependencyNode(val group: String?, val module: String, val version: String, override val dependencies: List<DependencyNode> = emptyList()) :
    DependencyNode


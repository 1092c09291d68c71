package org.jetbrains.security.extension.gradle.workaround

object GradleCommonUtils {
    /**
     * Exact, case-sensitive names; configurations outside this set, such as testImplementation,
     * are not declarators.
     */
    private val dependencyDeclarators: Set<String> = setOf("compile", "implementation", "testCompile", "api")
    const val GRADLE_NAMESPACE_ARGUMENT = "group"
    const val GRADLE_NAME_ARGUMENT = "name"
    const val GRADLE_VERSION_ARGUMENT = "version"
    const val GRADLE_DEPENDENCY_NOTATION = "dependencyNotation"

    fun isDependencyDeclarator(methodName: String): Boolean {
        return dependencyDeclarators.contains(methodName)
    }
}

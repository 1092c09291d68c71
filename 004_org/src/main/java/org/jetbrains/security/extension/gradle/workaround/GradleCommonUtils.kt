/*
 * Holds Gradle argument and configuration names, and helpers to parse and rewrite
 * 'group:name:version' strings.
 */
package org.jetbrains.security.extension.gradle.workaround

import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType

object GradleCommonUtils {
    private val dependencyDeclarators: Set<String> = setOf("compile", "implementation", "testCompile", "api")
    const val GRADLE_NAMESPACE_ARGUMENT = "group"
    const val GRADLE_NAME_ARGUMENT = "name"
    const val GRADLE_VERSION_ARGUMENT = "version"
    const val GRADLE_DEPENDENCY_NOTATION = "dependencyNotation"

    fun isDependencyDeclarator(methodName: String): Boolean {
        return dependencyDeclarators.contains(methodName)
    }
}

fun packageFromDependencyNotation(dependencyNotation: String): Package? = kotlin.runCatching {
    // Fewer than three parts throws on destructuring, so the result is null; extra parts are
    // dropped, e.g. 'a:b:1:jdk8' gives a, b, 1.
    val (namespace, name, version) = dependencyNotation.split(":")
    Package(PackageType.maven, namespace, name, version)
}.getOrNull()


fun patchDependencyNotation(dependencyNotation: String, newVersion: String): String {
    // 'g:a:1.0' with '2.0' gives 'g:a:2.0'; input that cannot be parsed comes back as is.
    return packageFromDependencyNotation(dependencyNotation)?.run {
        "$namespace:$name:$newVersion"
    } ?: dependencyNotation
}

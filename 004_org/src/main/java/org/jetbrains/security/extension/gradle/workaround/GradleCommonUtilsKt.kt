@file:JvmName("GradleCommonUtilsKt")

package org.jetbrains.security.extension.gradle.workaround

import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.PackageType

/**
 * Fewer than three colon parts throws and yields null; parts after the third are ignored, so
 * "g:a:1.0:jdk8" gives version "1.0".
 */
fun packageFromDependencyNotation(dependencyNotation: String): Package? = kotlin.runCatching {
    val (namespace, name, version) = dependencyNotation.split(":")
    Package(PackageType.maven, namespace, name, version)
}.getOrNull()


/**
 * "g:a:1.0" with "2.0" gives "g:a:2.0"; unparsable notation comes back unchanged.
 */
fun patchDependencyNotation(dependencyNotation: String, newVersion: String): String {
    return packageFromDependencyNotation(dependencyNotation)?.run {
        "$namespace:$name:$newVersion"
    } ?: dependencyNotation
}

package org.jetbrains.security.package_

import org.jetbrains.security.package_.version.SingleVersion

enum class PackageType { maven }

/** A package of a repository: value equality, so it serves as a map key everywhere. */
data class Package(val type: PackageType, val namespace: String?, val name: String, val version: SingleVersion) {
    constructor(type: PackageType, namespace: String?, name: String, version: String) : this(type, namespace, name, SingleVersion(version))

    /** "namespace:name:version", or "name:version" without a namespace. */
    val coordinates: String get() = listOfNotNull(namespace, name, version.value).joinToString(":")
    val searchCoordinates: String get() = coordinates
    val humanReadableCoordinates: String get() = coordinates

    fun matches(other: Package): Boolean = this == other
}

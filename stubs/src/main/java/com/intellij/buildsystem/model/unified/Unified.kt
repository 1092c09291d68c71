// Stand-in for the host IDE's build-system-neutral dependency coordinates.
package com.intellij.buildsystem.model.unified

data class UnifiedCoordinates(val groupId: String?, val artifactId: String?, val version: String?) {
    val displayName: String get() = listOfNotNull(groupId, artifactId, version).joinToString(":")
}

data class UnifiedDependency(val coordinates: UnifiedCoordinates, val scope: String? = null) {
    @Deprecated("give the coordinates")
    constructor(groupId: String?, artifactId: String?, version: String?, scope: String? = null) :
        this(UnifiedCoordinates(groupId, artifactId, version), scope)

    val displayName: String get() = coordinates.displayName + (scope?.let { " ($it)" } ?: "")
}

/*
 * Reads the package checker's feature switches and database URL from the IDE registry on every
 * access, so changes take effect without a restart. Each boolean flag defaults to false.
 */
package org.jetbrains.security

import com.intellij.openapi.util.registry.Registry

object RegistryKeys {
    val findUsagesFeature: Boolean
        get() = Registry.`is`("jetbrains.security.package-checker.findUsages", false)

    val reportFalsePositive: Boolean
        get() = Registry.`is`("jetbrains.security.package-checker.reportFalsePositive", false)

    val databaseUrl: String
        get() = Registry.stringValue("jetbrains.security.package-checker.dbUrl")

    val useJba: Boolean
        get() = Registry.`is`("jetbrains.security.package-checker.useJba", false)
}

/*
 * Checked status that pairs a vulnerable package with its check time. Equality and hashing use
 * only the package, so two results that differ only in check time compare equal.
 */
package org.jetbrains.security.service

import java.util.Date
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.problems.vulnerabilities.Severity
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

/**
 * This class used for packages with at least one security vulnerability
 */
data class Vulnerable(val vulnerablePackage: VulnerablePackage, override val checkTime: Date) :
    Checked(vulnerablePackage.pkg, checkTime) {
    /**
     * Max severity of all vulnerabilities
     */
    val maxSeverity: Severity by lazy {
        // Takes the highest CVSS score among the vulnerabilities and maps that score to a
        // severity, computed once on first access; maxOf throws on an empty list.
        Severity.fromScore(vulnerablePackage.vulnerabilities.maxOf(Vulnerability::cvssScore))
    }

    fun generateInspectionMessage(property: String): String {
        return vulnerablePackage.generateInspectionMessage(property)
    }

    // Equality ignores the check time
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match keeps subclasses from comparing equal to a Vulnerable.
        if (javaClass != other?.javaClass) return false

        other as Vulnerable

        if (vulnerablePackage != other.vulnerablePackage) return false

        return true
    }

    override fun hashCode(): Int {
        return vulnerablePackage.hashCode()
    }
}

/*
 * Summarises a node's vulnerability state: direct and transitive flags, package status and highest
 * severity.
 */
package org.jetbrains.security.toolwindow.tree.nodes

import org.jetbrains.security.problems.vulnerabilities.Severity
import org.jetbrains.security.service.PackageStatus

data class State(
    val hasVulnerability: Boolean,
    val hasTransitiveVulnerability: Boolean,
    val packageStatus: PackageStatus,
    val maxSeverity: Severity
)

/*
 * Holds a vulnerability flag and a vulnerability list as one value, compared field by field.
 */
package org.jetbrains.security.service

import org.jetbrains.security.problems.vulnerabilities.Vulnerability

data class VulnerableApiCallResult(val isVulnerable: Boolean, val vulnerabilityInfo: List<Vulnerability>)

/*
 * Pairs a qualified name string with its list of vulnerabilities, compared by value.
 */
package org.jetbrains.security.service

import org.jetbrains.security.problems.vulnerabilities.Vulnerability

data class VulnerableQualifiedName(val fqn: String, val vulnerabilities: List<Vulnerability>)

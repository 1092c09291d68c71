package org.jetbrains.security

import org.jetbrains.security.package_.Package
import org.jetbrains.security.package_.version.SingleVersion
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

/** A package with at least one vulnerability, and the safe version to move to when one is known. */
data class VulnerablePackage(val pkg: Package, val vulnerabilities: List<Vulnerability>, val callToAction: CallToAction?)

data class CallToAction(val newVersion: SingleVersion?)

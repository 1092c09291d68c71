/*
 * Vulnerability repository that does nothing: it ignores false-positive reports, and every lookup
 * returns an empty list for any packages passed.
 */
package org.jetbrains.security.service

import kotlin.collections.emptyList

import org.jetbrains.security.VulnerabilitiesRepository
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.package_.Package
import org.jetbrains.security.problems.vulnerabilities.Vulnerability

object EmptyServer : VulnerabilitiesRepository {

  override suspend fun reportFalsePositive(
    pkg: Package,
    vulnerability: Vulnerability
  ) {

  }

  override suspend fun getVulnerabilities(pkgs: Iterable<Package>): List<VulnerablePackage> = emptyList()
}

/*
 * Holds one library together with a map from each vulnerable path to the vulnerabilities listed
 * for it.
 */
package org.jetbrains.security.service

import com.intellij.openapi.roots.libraries.Library

import org.jetbrains.security.problems.vulnerabilities.Vulnerability
import org.jetbrains.security.problems.vulnerabilities.VulnerablePath

internal data class LibraryVulnerablePaths(
  val lib: Library,
  val vulnerabilities: Map<VulnerablePath, List<Vulnerability>>
)

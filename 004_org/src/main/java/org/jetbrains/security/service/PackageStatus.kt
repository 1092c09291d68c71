/*
 * Base sealed status tied to a package, plus a helper that builds a bundle message from the
 * package's search coordinates and its rendered vulnerabilities.
 */
package org.jetbrains.security.service

import org.jetbrains.security.PackageCheckerBundle
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.package_.Package
import org.jetbrains.security.toolwindow.preview.PackageHtmlRenderer

sealed class PackageStatus(
  open val pkg: Package
)

fun VulnerablePackage.generateInspectionMessage(property: String): String {
  return PackageCheckerBundle.message(property, pkg.searchCoordinates, PackageHtmlRenderer.getVulnerabilityList(vulnerabilities))
}

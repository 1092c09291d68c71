@file:JvmName("PackageStatusKt")

package org.jetbrains.security.service

import org.jetbrains.security.PackageCheckerBundle
import org.jetbrains.security.VulnerablePackage
import org.jetbrains.security.toolwindow.preview.PackageHtmlRenderer

/**
 * The bundle key gets the search coordinates as its first argument and the HTML vulnerability list
 * as its second.
 */
fun VulnerablePackage.generateInspectionMessage(property: String): String {
  return PackageCheckerBundle.message(property, pkg.searchCoordinates, PackageHtmlRenderer.getVulnerabilityList(vulnerabilities))
}

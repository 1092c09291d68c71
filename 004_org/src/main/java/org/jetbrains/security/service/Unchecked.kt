/*
 * Status for a package, built from the package alone, with no check time passed.
 */
package org.jetbrains.security.service

import org.jetbrains.security.package_.Package

data class Unchecked(override val pkg: Package) : PackageStatus(pkg) {
}

package org.jetbrains.security.service

import org.jetbrains.security.package_.Package

/**
 * Root of the status hierarchy. Every status names its package.
 */
sealed class PackageStatus(
  open val pkg: Package
)

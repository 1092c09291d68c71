/*
 * Sealed package status that also records the time of the check.
 */
package org.jetbrains.security.service

import java.util.Date

import org.jetbrains.security.package_.Package

sealed class Checked(
  pkg: Package,
  open val checkTime: Date
) : PackageStatus(pkg)

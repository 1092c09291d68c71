/*
 * Checked status compared by value, holding a package and its check time.
 */
package org.jetbrains.security.service

import java.util.Date

import org.jetbrains.security.package_.Package

data class Safe(
  override val pkg: Package,
  override val checkTime: Date,
) : Checked(pkg, checkTime)

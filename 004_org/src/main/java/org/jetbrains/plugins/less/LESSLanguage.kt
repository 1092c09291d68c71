/*
 * Declares the single LESS language instance, identified by "LESS".
 */
package org.jetbrains.plugins.less

import com.intellij.lang.Language

object LESSLanguage : Language("LESS")

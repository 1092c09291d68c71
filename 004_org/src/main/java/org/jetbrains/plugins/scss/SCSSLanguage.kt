/*
 * Declares the single SCSS language instance, identified by "SCSS".
 */
package org.jetbrains.plugins.scss

import com.intellij.lang.Language

object SCSSLanguage : Language("SCSS")

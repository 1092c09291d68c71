/*
 * Holds the element type for SCSS forward at-rules, tagged with SCSSLanguage.
 */
package org.jetbrains.plugins.scss

import com.intellij.psi.tree.IElementType

object SCSSElementTypes {
  @JvmField
  val SCSS_FORWARD_AT_RULE = IElementType("SCSS_FORWARD_AT_RULE", SCSSLanguage)
}

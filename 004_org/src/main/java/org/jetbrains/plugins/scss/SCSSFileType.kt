/*
 * Declares the single file type for SCSSLanguage files, named "SCSS" with default extension
 * "scss".
 */
package org.jetbrains.plugins.scss

import com.intellij.openapi.fileTypes.LanguageFileType

class SCSSFileType private constructor() : LanguageFileType(SCSSLanguage) {
  override fun getName(): String = "SCSS"

  override fun getDefaultExtension(): String = "scss"

  companion object {
    /**
     * The only instance; the private constructor prevents others.
     */
    @JvmField
    val SCSS = SCSSFileType()
  }
}

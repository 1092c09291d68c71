/*
 * Declares the single file type for SASSLanguage files, named "SASS" with default extension
 * "sass".
 */
package org.jetbrains.plugins.sass

import com.intellij.openapi.fileTypes.LanguageFileType

class SASSFileType private constructor() : LanguageFileType(SASSLanguage) {
  override fun getName(): String = "SASS"

  override fun getDefaultExtension(): String = "sass"

  companion object {
    /**
     * The only instance; the private constructor prevents others.
     */
    @JvmField
    val SASS = SASSFileType()
  }
}

// Stand-in for the Kotlin plug-in's file type.
package org.jetbrains.kotlin.idea

import com.intellij.openapi.fileTypes.FileType

object KotlinFileType : FileType {
  override fun getName() = "Kotlin"

  override fun getDefaultExtension() = "kt"
}

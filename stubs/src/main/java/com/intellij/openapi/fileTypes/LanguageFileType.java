// Stand-in for the host IDE's file type of a language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public abstract class LanguageFileType implements FileType {
  protected LanguageFileType(Language language) {
  }
}

// Stand-in for the host IDE's parsed file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Override
  default PsiFile getContainingFile() {
    return this;
  }

  FileType getFileType();
}

// Stand-in for the host IDE's PSI file or directory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends NavigatablePsiElement {
  String getName();

  default VirtualFile getVirtualFile() {
    return null;
  }
}

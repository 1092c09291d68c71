// Stand-in for the host IDE's module lookup of a PSI element.
package com.intellij.openapi.module;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ModuleUtil {
  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || file.getVirtualFile() == null || file.getProject() == null) return null;
    return ProjectFileIndex.getInstance(file.getProject()).getModuleForFile(file.getVirtualFile());
  }
}

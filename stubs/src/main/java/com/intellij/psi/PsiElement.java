// Stand-in for the host IDE's PSI element: a node of a parsed file. Every member has a plain
// default so that a stand-in tree implements only what it holds.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  default Project getProject() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? null : file.getProject();
  }

  default PsiElement getParent() {
    return null;
  }

  default PsiElement[] getChildren() {
    return EMPTY_ARRAY;
  }

  default PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  default String getText() {
    return "";
  }

  default boolean isValid() {
    return true;
  }
}

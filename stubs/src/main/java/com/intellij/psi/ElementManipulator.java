// Stand-in for the host IDE's editor of the text content of one kind of PSI element.
package com.intellij.psi;

public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(T element, String newContent);
}

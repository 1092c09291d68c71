// Stand-in for the host IDE's qualified names of PSI elements.
package com.intellij.ide.actions;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;

public class QualifiedNameProviderUtil {
  public static String getQualifiedName(PsiElement element) {
    return element instanceof PsiClass ? ((PsiClass)element).getQualifiedName() : null;
  }
}

// Stand-in for the host IDE's language-independent syntax tree element.
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;

public interface UElement {
  PsiElement getSourcePsi();
}

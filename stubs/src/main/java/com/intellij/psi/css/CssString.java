// Stand-in for the host IDE's quoted CSS string.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssString extends PsiElement {
  /** The text without its quotes. */
  String getValue();
}

// Stand-in for the host IDE's CSS rule that brings in another stylesheet.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssImportLikeElement extends PsiElement {
}

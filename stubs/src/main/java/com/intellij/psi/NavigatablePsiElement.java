// Stand-in for the host IDE's PSI element that can be navigated to.
package com.intellij.psi;

import com.intellij.pom.Navigatable;

public interface NavigatablePsiElement extends PsiElement, Navigatable {
}

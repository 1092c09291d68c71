// Stand-in for the host IDE's PSI element with modifiers.
package com.intellij.psi;

public interface PsiModifierListOwner extends PsiElement {
}

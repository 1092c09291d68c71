// Stand-in for the host IDE's marker of PSI built from compiled classes.
package com.intellij.psi;

public interface PsiCompiledElement extends PsiElement {
}

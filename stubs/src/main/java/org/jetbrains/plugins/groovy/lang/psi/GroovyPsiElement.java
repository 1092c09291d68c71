// Stand-in for the host IDE's Groovy PSI element.
package org.jetbrains.plugins.groovy.lang.psi;

import com.intellij.psi.PsiElement;

public interface GroovyPsiElement extends PsiElement {
}

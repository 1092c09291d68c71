// Stand-in for the host IDE's language extension that finds the element an action targets.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public abstract class TargetElementEvaluatorEx2 {
  public boolean isAcceptableNamedParent(PsiElement parent) {
    return true;
  }
}

/*
 * A target-element evaluator that answers false for every element passed to
 * isAcceptableNamedParent, so it accepts no named parent.
 */
package org.jetbrains.kotlin.frontend.codeInsight.search

import com.intellij.codeInsight.TargetElementEvaluatorEx2
import com.intellij.psi.PsiElement

internal class KotlinFrontendTargetElementEvaluator : TargetElementEvaluatorEx2() {
  override fun isAcceptableNamedParent(parent: PsiElement): Boolean {
    return false
  }
}

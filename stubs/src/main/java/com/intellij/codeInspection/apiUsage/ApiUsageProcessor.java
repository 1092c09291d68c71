// Stand-in for the host IDE's visitor of API uses in a file.
package com.intellij.codeInspection.apiUsage;

import com.intellij.psi.PsiModifierListOwner;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UExpression;

public interface ApiUsageProcessor {
  default void processReference(UElement sourceNode, PsiModifierListOwner target, UExpression qualifier) {
  }
}

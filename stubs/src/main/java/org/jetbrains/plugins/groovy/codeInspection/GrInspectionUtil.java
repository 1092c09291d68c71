// Stand-in for the host IDE's Groovy fix helpers: an expression is replaced through the manipulator
// of its element class.
package org.jetbrains.plugins.groovy.codeInspection;

import com.intellij.psi.ElementManipulators;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;

public class GrInspectionUtil {
  public static void replaceExpression(GrExpression expression, String newExpressionText) {
    ElementManipulators.handleContentChange(expression, newExpressionText);
  }
}

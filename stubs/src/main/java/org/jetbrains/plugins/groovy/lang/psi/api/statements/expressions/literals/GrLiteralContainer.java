// Stand-in for the host IDE's Groovy literal.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals;

import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;

public interface GrLiteralContainer extends GrExpression {
  Object getValue();
}

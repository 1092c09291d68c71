// Stand-in for the host IDE's Groovy named argument.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.arguments;

import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElement;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;

public interface GrNamedArgument extends GroovyPsiElement {
  GrExpression getExpression();
}

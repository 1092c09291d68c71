// Stand-in for the host IDE's Groovy expression.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions;

import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElement;

public interface GrExpression extends GroovyPsiElement {
}

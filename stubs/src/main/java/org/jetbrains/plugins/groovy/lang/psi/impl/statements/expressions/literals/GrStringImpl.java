// Stand-in for the host IDE's Groovy string with interpolation.
package org.jetbrains.plugins.groovy.lang.psi.impl.statements.expressions.literals;

import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;

public abstract class GrStringImpl implements GrExpression {
}

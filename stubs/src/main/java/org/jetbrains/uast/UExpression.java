// Stand-in for the host IDE's language-independent expression.
package org.jetbrains.uast;

public interface UExpression extends UElement {
}

// Stand-in for the host IDE's Groovy argument list.
package org.jetbrains.plugins.groovy.lang.psi.api.statements.arguments;

import org.jetbrains.plugins.groovy.lang.psi.GroovyPsiElement;

public interface GrArgumentList extends GroovyPsiElement {
  GrNamedArgument findNamedArgument(String label);
}

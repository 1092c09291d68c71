// Stand-in for the host IDE's Java class.
package com.intellij.psi;

public interface PsiClass extends PsiModifierListOwner, NavigatablePsiElement {
  String getQualifiedName();

  default String getName() {
    String fqn = getQualifiedName();
    return fqn == null ? null : fqn.substring(fqn.lastIndexOf('.') + 1);
  }
}

// Stand-in for the host IDE's search scope: the classes of one owner (a module or a library).
package com.intellij.psi.search;

public abstract class GlobalSearchScope {
  private final Object owner;

  protected GlobalSearchScope(Object owner) {
    this.owner = owner;
  }

  public Object getOwner() {
    return owner;
  }
}

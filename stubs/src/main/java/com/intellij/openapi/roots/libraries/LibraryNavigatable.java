// Stand-in for the host IDE's navigation to a module library.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.module.Module;
import com.intellij.pom.Navigatable;

/**
 * Navigation here only prints the library and module names; the IDE's navigable opens the module's
 * dependency settings at the library instead.
 */
public class LibraryNavigatable implements Navigatable {
  private final Library library;
  private final Module module;

  public LibraryNavigatable(Library library, Module module) {
    this.library = library;
    this.module = module;
  }

  @Override
  public void navigate(boolean requestFocus) {
    System.out.println("navigate -> library " + library.getName() + " of module " + module.getName());
  }

  @Override
  public boolean canNavigate() {
    return !module.isDisposed();
  }
}

// Stand-in for the host IDE's library (all its class files) in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.packaging.elements.PackagingElement;
import java.util.function.BiFunction;

public class LibraryPackagingElement extends PackagingElement<Object> {
  private final String level;
  private final String libraryName;
  private final String moduleName;

  public LibraryPackagingElement(String level, String libraryName, String moduleName) {
    this.level = level;
    this.libraryName = libraryName;
    this.moduleName = moduleName;
  }

  /** Resolves the library through the finder, given (level, name). */
  public Library findLibrary(ModulesProvider modulesProvider, BiFunction<String, String, Library> findLibrary) {
    return findLibrary.apply(level, libraryName);
  }

  @Override
  public String toString() {
    return "library " + level + "/" + libraryName;
  }
}

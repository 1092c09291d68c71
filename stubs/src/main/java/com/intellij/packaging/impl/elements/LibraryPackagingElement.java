// Stand-in for the host IDE's library (all its class files) in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementOutputKind;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import java.util.function.BiFunction;

public class LibraryPackagingElement extends PackagingElement<Object> {
  private final String level;
  private final String libraryName;
  private PackagingElementOutputKind filesKind = PackagingElementOutputKind.OTHER;

  public LibraryPackagingElement(String level, String libraryName) {
    this.level = level;
    this.libraryName = libraryName;
  }

  /** The element of a library whose class roots are the given paths. */
  public LibraryPackagingElement(String level, String libraryName, String[] classRoots) {
    this(level, libraryName);
    boolean jars = false;
    for (String root : classRoots) {
      if (root.endsWith(".jar") || root.endsWith(".jar!/")) jars = true;
    }
    filesKind = new PackagingElementOutputKind(jars);
  }

  @Override
  public PackagingElementOutputKind getFilesKind(PackagingElementResolvingContext context) {
    return filesKind;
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

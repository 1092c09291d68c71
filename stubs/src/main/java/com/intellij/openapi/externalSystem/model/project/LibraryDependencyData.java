// Stand-in for the host IDE's imported dependency of a module on a library.
package com.intellij.openapi.externalSystem.model.project;

public class LibraryDependencyData {
  private final LibraryData target;

  public LibraryDependencyData(LibraryData target) {
    this.target = target;
  }

  public LibraryData getTarget() {
    return target;
  }
}

// Stand-in for the host IDE's registry of library tables: one project-level table per project.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;

public class LibraryTablesRegistrar {
  private static final LibraryTablesRegistrar INSTANCE = new LibraryTablesRegistrar();

  public static LibraryTablesRegistrar getInstance() {
    return INSTANCE;
  }

  public LibraryTable getLibraryTable(Project project) {
    return project.getService(LibraryTable.class);
  }
}

// Stand-in for the host IDE's scope of one library's classes.
package com.intellij.openapi.module.impl.scopes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.psi.search.GlobalSearchScope;

public class LibraryScope extends GlobalSearchScope {
  private final Project project;

  public LibraryScope(Project project, Library library) {
    super(library);
    this.project = project;
  }

  public Project getProject() {
    return project;
  }
}

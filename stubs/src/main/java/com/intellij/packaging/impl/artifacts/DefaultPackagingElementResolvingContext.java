// Stand-in for the host IDE's resolving context over the project's modules and libraries.
package com.intellij.packaging.impl.artifacts;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.platform.workspace.jps.entities.LibraryEntity;
import com.intellij.platform.workspace.jps.entities.LibraryId;
import com.intellij.platform.workspace.jps.entities.LibraryRootTypeId;
import com.intellij.platform.workspace.jps.entities.LibraryTableId;
import com.intellij.platform.workspace.storage.MutableEntityStorage;

public class DefaultPackagingElementResolvingContext implements PackagingElementResolvingContext {
  private final Project project;

  public DefaultPackagingElementResolvingContext(Project project) {
    this.project = project;
  }

  @Override
  public Project getProject() {
    return project;
  }

  /** A project-level library of the project's workspace model (its MutableEntityStorage service). */
  public static Library findLibrary(Project project, String level, String libraryName) {
    MutableEntityStorage storage = project.getService(MutableEntityStorage.class);
    // Other levels give null here, while the platform also searches the other library tables.
    if (!"project".equals(level) || storage == null) return null;
    LibraryEntity library = storage.resolve(new LibraryId(libraryName, LibraryTableId.ProjectLibraryTableId.INSTANCE));
    return library == null ? null : new Library() {
      @Override
      public String getName() {
        return library.getName();
      }

      @Override
      public String[] getUrls(OrderRootType rootType) {
        // Root types other than CLASSES give an empty array here.
        return library.getRoots().stream().filter(r -> rootType == OrderRootType.CLASSES && r.getType().equals(LibraryRootTypeId.COMPILED))
          .map(r -> r.getUrl().getUrl()).toArray(String[]::new);
      }
    };
  }
}

// Stand-in for the host IDE's factory of layout elements.
package com.intellij.packaging.elements;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.packaging.artifacts.ArtifactPointerManager;
import com.intellij.packaging.impl.elements.*;
import com.intellij.platform.workspace.jps.entities.LibraryEntity;
import java.util.ArrayList;
import java.util.List;

public class PackagingElementFactory {
  private static final PackagingElementFactory INSTANCE = new PackagingElementFactory();

  public static PackagingElementFactory getInstance() {
    return INSTANCE;
  }

  public PackagingElement<?> createArtifactElement(String artifactName, Project project) {
    return new ArtifactPackagingElement(project, ArtifactPointerManager.getInstance(project).createPointer(artifactName));
  }

  public List<PackagingElement<?>> createLibraryElements(LibraryEntity library, String moduleName) {
    // The module name is ignored and the level is always project; the platform gives a module
    // library a module-level element for this module.
    return List.of(new LibraryPackagingElement("project", library.getName()));
  }

  public List<PackagingElement<?>> createLibraryElements(Library library) {
    // Always project level here; the platform takes the level from the table that holds the
    // library.
    return List.of(new LibraryPackagingElement("project", library.getName(), library.getUrls(OrderRootType.CLASSES)));
  }

  public CompositePackagingElement<?> createDirectory(String name) {
    return new DirectoryPackagingElement(name);
  }

  public CompositePackagingElement<?> createArchive(String name) {
    return new ArchivePackagingElement(name);
  }

  public PackagingElement<?> createModuleOutput(String moduleName, Project project) {
    return new ProductionModuleOutputPackagingElement(moduleName);
  }

  public PackagingElement<?> createModuleOutput(Module module) {
    return new ProductionModuleOutputPackagingElement(module.getName());
  }

  public PackagingElement<?> createTestModuleOutput(String moduleName, Project project) {
    return new TestModuleOutputPackagingElement(moduleName);
  }

  /** "/WEB-INF/lib/" and [e] give [dir WEB-INF [dir lib [e]]]; "" or "/" give the elements. */
  public List<PackagingElement<?>> createParentDirectories(String relativePath, List<? extends PackagingElement<?>> elements) {
    List<PackagingElement<?>> result = new ArrayList<>(elements);
    String[] names = relativePath.split("/");
    for (int i = names.length - 1; i >= 0; i--) {
      if (names[i].isEmpty()) continue;
      DirectoryPackagingElement dir = new DirectoryPackagingElement(names[i]);
      dir.addOrFindChildren(result);
      result = new ArrayList<>(List.of(dir));
    }
    return result;
  }

  public PackagingElement<?> createFileCopy(String filePath, String outputFileName) {
    return new FileCopyPackagingElement(filePath, outputFileName);
  }

  /** Copies the file, renamed, into the directory at the relative path under root. */
  public void addFileCopy(CompositePackagingElement<?> root, String outputDirectoryPath, String sourceFilePath, String outputFileName) {
    String fileName = sourceFilePath.substring(sourceFilePath.lastIndexOf('/') + 1);
    getOrCreateDirectory(root, outputDirectoryPath).addOrFindChild(
      new FileCopyPackagingElement(sourceFilePath, fileName.equals(outputFileName) ? null : outputFileName));
  }

  public PackagingElement<?> createFileCopyWithParentDirectories(String filePath, String relativeOutputPath) {
    return createParentDirectories(relativeOutputPath, List.of(new FileCopyPackagingElement(filePath, null))).get(0);
  }

  public PackagingElement<?> createDirectoryCopyWithParentDirectories(String directoryPath, String relativeOutputPath) {
    return createParentDirectories(relativeOutputPath, List.of(new DirectoryCopyPackagingElement(directoryPath))).get(0);
  }

  public CompositePackagingElement<?> getOrCreateDirectory(CompositePackagingElement<?> parent, String relativePath) {
    for (String name : relativePath.split("/")) {
      if (!name.isEmpty()) parent = parent.addOrFindChild(new DirectoryPackagingElement(name));
    }
    return parent;
  }

  /** The last name of the path is the archive, the ones before it directories. */
  public CompositePackagingElement<?> getOrCreateArchive(CompositePackagingElement<?> parent, String relativePath) {
    String path = relativePath.endsWith("/") ? relativePath.substring(0, relativePath.length() - 1) : relativePath;
    int slash = path.lastIndexOf('/');
    return getOrCreateDirectory(parent, slash < 0 ? "" : path.substring(0, slash)).addOrFindChild(new ArchivePackagingElement(path.substring(slash + 1)));
  }
}

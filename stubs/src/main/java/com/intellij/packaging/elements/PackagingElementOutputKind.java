// Stand-in for the host IDE's kind of files a layout element puts out: jars, class folders, other.
package com.intellij.packaging.elements;

public final class PackagingElementOutputKind {
  public static final PackagingElementOutputKind JAR_FILES = new PackagingElementOutputKind(false, true);
  public static final PackagingElementOutputKind DIRECTORIES_WITH_CLASSES = new PackagingElementOutputKind(true, false);
  public static final PackagingElementOutputKind OTHER = new PackagingElementOutputKind(false, false);
  private final boolean containsDirectoriesWithClasses;
  private final boolean containsJarFiles;

  public PackagingElementOutputKind(boolean containsDirectoriesWithClasses, boolean containsJarFiles) {
    this.containsDirectoriesWithClasses = containsDirectoriesWithClasses;
    this.containsJarFiles = containsJarFiles;
  }

  public boolean containsDirectoriesWithClasses() {
    return containsDirectoriesWithClasses;
  }

  public boolean containsJarFiles() {
    return containsJarFiles;
  }
}

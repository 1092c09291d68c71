// Stand-in for the host IDE's kind of files a layout element puts out: whether it holds jars.
package com.intellij.packaging.elements;

public final class PackagingElementOutputKind {
  public static final PackagingElementOutputKind OTHER = new PackagingElementOutputKind(false);
  private final boolean containsJarFiles;

  public PackagingElementOutputKind(boolean containsJarFiles) {
    this.containsJarFiles = containsJarFiles;
  }

  public boolean containsJarFiles() {
    return containsJarFiles;
  }
}

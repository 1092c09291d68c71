// Stand-in for the host IDE's library dependency entry: its files are the library's existing roots.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Arrays;
import java.util.Objects;

public class LibraryOrderEntryImpl implements LibraryOrderEntry {
  private final Library library;
  private final DependencyScope scope;

  public LibraryOrderEntryImpl(Library library, DependencyScope scope) {
    this.library = library;
    this.scope = scope;
  }

  @Override
  public Library getLibrary() { return library; }

  @Override
  public DependencyScope getScope() { return scope; }

  @Override
  public VirtualFile[] getFiles(OrderRootType type) {
    return Arrays.stream(library.getUrls(type)).map(VirtualFileManager.getInstance()::findFileByUrl).filter(Objects::nonNull)
      .toArray(VirtualFile[]::new);
  }

  @Override
  public String getPresentableName() { return library.getName(); }
}

// Stand-in for the host IDE's roots of a module (a module service): content folders, source roots,
// dependencies and module libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleRootManager {
  private final LibraryTable moduleLibraryTable = new LibraryTable();
  private final List<VirtualFile> contentRoots = new CopyOnWriteArrayList<>();
  private final Map<String, Boolean> sourceRoots = new LinkedHashMap<>();
  private final List<OrderEntry> orderEntries = new ArrayList<>();

  public static ModuleRootManager getInstance(Module module) {
    return module.getService(ModuleRootManager.class);
  }

  public LibraryTable getModuleLibraryTable() {
    return moduleLibraryTable;
  }

  public VirtualFile[] getContentRoots() {
    return contentRoots.toArray(VirtualFile.EMPTY_ARRAY);
  }

  /**
   * Roots change at once here; IntelliJ changes them only through a modifiable model that is
   * committed in a write action.
   */
  public void addContentRoot(VirtualFile root) {
    contentRoots.add(root);
  }

  public void addSourceRoot(String url, boolean isTestSource) {
    sourceRoots.put(url, isTestSource);
  }

  public void addOrderEntry(OrderEntry entry) {
    orderEntries.add(entry);
  }

  public String[] getSourceRootUrls(boolean includingTests) {
    return sourceRoots.entrySet().stream().filter(e -> includingTests || !e.getValue()).map(Map.Entry::getKey).toArray(String[]::new);
  }

  public VirtualFile[] getSourceRoots(boolean includingTests) {
    return java.util.Arrays.stream(getSourceRootUrls(includingTests)).map(VirtualFileManager.getInstance()::findFileByUrl)
      .filter(Objects::nonNull).toArray(VirtualFile[]::new);
  }

  public OrderEntry[] getOrderEntries() {
    return orderEntries.toArray(new OrderEntry[0]);
  }

  public OrderEnumerator orderEntries() {
    return new OrderEnumerator() {
      @Override
      public void forEachLibrary(Processor<? super Library> processor) {
        // Only module-level libraries are walked here. IntelliJ also visits the project and global
        // libraries that the module depends on.
        for (Library library : moduleLibraryTable.getLibraries()) {
          if (!processor.process(library)) return;
        }
      }
    };
  }
}

// Stand-in for the host IDE's roots of a module: its content folders and its module libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleRootManager {
  private final LibraryTable moduleLibraryTable = new LibraryTable();
  private final List<VirtualFile> contentRoots = new CopyOnWriteArrayList<>();

  public static ModuleRootManager getInstance(Module module) {
    return module.getService(ModuleRootManager.class);
  }

  public LibraryTable getModuleLibraryTable() {
    return moduleLibraryTable;
  }

  public VirtualFile[] getContentRoots() {
    return contentRoots.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public void addContentRoot(VirtualFile root) {
    contentRoots.add(root);
  }

  public OrderEnumerator orderEntries() {
    return new OrderEnumerator() {
      @Override
      public void forEachLibrary(Processor<? super Library> processor) {
        for (Library library : moduleLibraryTable.getLibraries()) {
          if (!processor.process(library)) return;
        }
      }
    };
  }
}

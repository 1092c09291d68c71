// Stand-in for the host IDE's dependency of a module on a library.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;

public interface LibraryOrderEntry extends ExportableOrderEntry {
  Library getLibrary();

  VirtualFile[] getFiles(OrderRootType type);
}

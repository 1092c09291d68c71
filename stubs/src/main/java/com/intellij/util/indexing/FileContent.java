// Stand-in for the host IDE's content of a file being indexed.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;

public interface FileContent {
  VirtualFile getFile();

  CharSequence getContentAsText();
}

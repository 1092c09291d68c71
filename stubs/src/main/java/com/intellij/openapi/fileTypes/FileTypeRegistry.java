// Stand-in for the host IDE's registry of file types: a file's type follows its extension.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return type.getDefaultExtension().equalsIgnoreCase(file.getExtension());
  }
}

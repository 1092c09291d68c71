// Stand-in for the host IDE's file helpers.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VfsUtil extends VfsUtilCore {
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public static URI toUri(File file) {
    return file.toURI();
  }

  public static void saveText(VirtualFile file, String text) throws IOException {
    Files.writeString(file.toNioPath(), text, StandardCharsets.UTF_8);
  }
}

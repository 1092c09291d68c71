// Stand-in for the host IDE's file helpers.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public static URI toUri(File file) {
    return file.toURI();
  }

  /** The directory at the path, created with its parents when missing. */
  public static VirtualFile createDirectoryIfMissing(String path) throws IOException {
    return LocalFileSystem.getInstance().findFileByNioFile(Files.createDirectories(Path.of(path)));
  }

  public static void saveText(VirtualFile file, String text) throws IOException {
    Files.writeString(file.toNioPath(), text, StandardCharsets.UTF_8);
  }
}

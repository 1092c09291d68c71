// Stand-in for the host IDE's local file system: one VirtualFile per existing path.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<Path, VirtualFile> files = new ConcurrentHashMap<>();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    return findFileByNioFile(Path.of(path));
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByNioFile(file.toPath());
  }

  public VirtualFile findFileByNioFile(Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    // Each lookup checks the disk, so a file made outside is found at once; the IDE's lookup
    // without a refresh can give null for it.
    if (!Files.exists(normalized)) return null;
    return files.computeIfAbsent(normalized, p -> new VirtualFile(p, this));
  }
}

// Stand-in for the host IDE's virtual file, backed by a real file.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  private final Path path;
  private final LocalFileSystem fileSystem;

  VirtualFile(Path path, LocalFileSystem fileSystem) {
    this.path = path;
    this.fileSystem = fileSystem;
  }

  public String getName() {
    Path name = path.getFileName();
    return name == null ? path.toString() : name.toString();
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getPath() {
    return path.toString().replace('\\', '/');
  }

  public String getUrl() {
    return "file://" + getPath();
  }

  /** The local path, as shown to a person. */
  public String getPresentableUrl() {
    return path.toString();
  }

  public VirtualFile findOrCreateChildData(Object requestor, String name) throws IOException {
    Path child = path.resolve(name);
    // The file is created without the write action that the IDE requires for this call.
    if (!Files.exists(child)) Files.createFile(child);
    return fileSystem.findFileByNioFile(child);
  }

  public Path toNioPath() {
    return path;
  }

  public VirtualFileSystem getFileSystem() {
    return fileSystem;
  }

  public VirtualFile getParent() {
    Path parent = path.getParent();
    return parent == null ? null : fileSystem.findFileByNioFile(parent);
  }

  public boolean isDirectory() {
    return Files.isDirectory(path);
  }

  public boolean isValid() {
    // Validity is read from the disk on each call; the IDE's file stays valid until a refresh
    // notices that it is gone.
    return Files.exists(path);
  }

  public boolean exists() {
    return isValid();
  }

  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    try (Stream<Path> children = Files.list(path)) {
      return children.sorted().map(fileSystem::findFileByNioFile).toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      return EMPTY_ARRAY;
    }
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    return fileSystem.findFileByNioFile(path.resolve(relativePath));
  }

  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(path);
  }

  @Override
  public String toString() {
    return getPath();
  }
}

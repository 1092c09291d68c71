// Stand-in for the host IDE's creator of descriptor files from their version's template.
package com.intellij.util.descriptors;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.LocalFileSystem;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigFileFactory {
  private static final ConfigFileFactory INSTANCE = new ConfigFileFactory();

  public static ConfigFileFactory getInstance() {
    return INSTANCE;
  }

  /** Writes the template to the url's file (a file: url or a file:// url); null when it cannot. */
  public VirtualFile createFile(Project project, String url, ConfigFileVersion version, boolean forceNew) {
    try {
      Path path = Path.of(url.startsWith("file://") ? VfsUtilCore.urlToPath(url) : java.net.URI.create(url).getPath());
      if (forceNew || !Files.exists(path)) {
        Files.createDirectories(path.getParent());
        Files.writeString(path, version.getTemplate(), StandardCharsets.UTF_8);
      }
      return LocalFileSystem.getInstance().findFileByNioFile(path);
    }
    catch (IOException | RuntimeException e) {
      return null;
    }
  }
}

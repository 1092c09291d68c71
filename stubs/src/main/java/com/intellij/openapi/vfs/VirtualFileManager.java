// Stand-in for the host IDE's registry of file systems: file:// urls of the local file system.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  /** The existing file of a file:// url, else null. */
  public VirtualFile findFileByUrl(String url) {
    return url.startsWith("file://") ? LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url)) : null;
  }

  /** Files are read from disk on each access here, so there is nothing to refresh. */
  public void refreshWithoutFileWatcher(boolean asynchronous) {
  }
}

// Stand-in for the host IDE's web root: a directory url mapped to a path in the web app.
package com.intellij.javaee.web;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

public class WebRoot implements Disposable {
  private final String directoryUrl;
  private final String relativePath;

  public WebRoot(String directoryUrl, String relativePath) {
    this.directoryUrl = directoryUrl;
    this.relativePath = relativePath;
  }

  public String getDirectoryUrl() {
    return directoryUrl;
  }

  public String getRelativePath() {
    return relativePath;
  }

  /** The directory when it exists. */
  public VirtualFile getFile() {
    return VirtualFileManager.getInstance().findFileByUrl(directoryUrl);
  }

  @Override
  public void dispose() {
  }
}

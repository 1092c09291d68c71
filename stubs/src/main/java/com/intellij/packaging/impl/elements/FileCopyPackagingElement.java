// Stand-in for the host IDE's single-file copy in an artifact layout, optionally renamed.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;

public class FileCopyPackagingElement extends PackagingElement<Object> {
  private String filePath;
  private String renamedOutputFileName;

  public FileCopyPackagingElement(String filePath, String renamedOutputFileName) {
    this.filePath = filePath;
    this.renamedOutputFileName = renamedOutputFileName;
  }

  public FileCopyPackagingElement(String filePath) {
    this(filePath, null);
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setRenamedOutputFileName(String renamedOutputFileName) {
    this.renamedOutputFileName = renamedOutputFileName;
  }

  /** The name of the file in the output. */
  public String getName() {
    return renamedOutputFileName != null ? renamedOutputFileName : filePath.substring(filePath.lastIndexOf('/') + 1);
  }

  @Override
  public String toString() {
    return "file-copy " + filePath + (renamedOutputFileName != null ? " -> " + renamedOutputFileName : "");
  }
}

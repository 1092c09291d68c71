// Stand-in for the host IDE's archive (jar, war, ear) in an artifact layout.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.CompositePackagingElement;

public class ArchivePackagingElement extends CompositePackagingElement<Object> {
  public ArchivePackagingElement(String archiveFileName) {
    super("archive", archiveFileName);
  }

  public void setArchiveFileName(String archiveFileName) {
    setName(archiveFileName);
  }

  public void rename(String archiveFileName) {
    setName(archiveFileName);
  }
}

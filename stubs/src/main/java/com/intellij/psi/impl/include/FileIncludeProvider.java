// Stand-in for the host IDE's source of include-index entries for some file types.
package com.intellij.psi.impl.include;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.indexing.FileContent;

public abstract class FileIncludeProvider {
  public abstract String getId();

  public abstract boolean acceptFile(VirtualFile file);

  public abstract void registerFileTypesUsedForIndexing(Consumer<? super FileType> fileTypeSink);

  public abstract FileIncludeInfo[] getIncludeInfos(FileContent content);
}

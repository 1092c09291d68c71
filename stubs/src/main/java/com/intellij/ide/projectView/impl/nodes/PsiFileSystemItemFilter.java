// Stand-in for the host IDE's project-view filter of files and folders.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.psi.PsiFileSystemItem;

public interface PsiFileSystemItemFilter {
  boolean shouldShow(PsiFileSystemItem item);
}

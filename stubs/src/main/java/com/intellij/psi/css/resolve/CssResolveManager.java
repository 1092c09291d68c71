// Stand-in for the host IDE's resolution of CSS references to files.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssString;

import java.util.List;

public class CssResolveManager {
  private static final CssResolveManager INSTANCE = new CssResolveManager();

  public static CssResolveManager getInstance() {
    return INSTANCE;
  }

  /**
   * The stylesheet a string names, next to the file that holds the string: the path as written, else with .scss or .sass,
   * each tried first as named and then as a partial (_name). None for a missing string or one in no file.
   */
  public PsiFile[] resolveFiles(CssString string) {
    PsiFile file = string == null ? null : string.getContainingFile();
    VirtualFile dir = file == null || file.getVirtualFile() == null ? null : file.getVirtualFile().getParent();
    if (dir == null) return PsiFile.EMPTY_ARRAY;
    String path = string.getValue();
    int slash = path.lastIndexOf('/') + 1;
    for (String name : List.of(path, path.substring(0, slash) + "_" + path.substring(slash))) {
      for (String extension : List.of("", ".scss", ".sass")) {
        VirtualFile target = dir.findFileByRelativePath(name + extension);
        if (target != null && !target.isDirectory()) return new PsiFile[]{PsiManager.getInstance(file.getProject()).findFile(target)};
      }
    }
    return PsiFile.EMPTY_ARRAY;
  }
}

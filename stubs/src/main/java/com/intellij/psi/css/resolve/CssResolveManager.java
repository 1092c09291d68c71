// Stand-in for the host IDE's resolution of CSS references to files.
package com.intellij.psi.css.resolve;

import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssString;

public class CssResolveManager {
  private static final CssResolveManager INSTANCE = new CssResolveManager();

  public static CssResolveManager getInstance() {
    return INSTANCE;
  }

  /** The files a string refers to; none for a missing string. The stand-in has no PSI of other files, so it finds none. */
  public PsiFile[] resolveFiles(CssString string) {
    return PsiFile.EMPTY_ARRAY;
  }
}

/*
 * PSI element for an import-like SCSS rule that exposes a name prefix and the files its target
 * string resolves to.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssImportLikeElement;

import org.jetbrains.annotations.NotNull;

public interface SassScssForwardAtRule extends SassScssElement, CssImportLikeElement {

    @NotNull String getPrefix();

    PsiFile @NotNull [] resolveTargetFiles();

}

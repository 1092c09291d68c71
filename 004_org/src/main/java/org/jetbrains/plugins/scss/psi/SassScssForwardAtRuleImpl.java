/*
 * Implements that rule element over the SCSS_FORWARD_AT_RULE node. getPrefix reads the prefix by
 * stepping backward through sibling tokens from an asterisk. resolveTargetFiles delegates the
 * rule's string child to CssResolveManager.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.resolve.CssResolveManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SCSSElementTypes;

public class SassScssForwardAtRuleImpl extends SassScssElementImpl
        implements SassScssForwardAtRule {

    public SassScssForwardAtRuleImpl() {
        super(SCSSElementTypes.SCSS_FORWARD_AT_RULE);
    }

    // Extracts the prefix from a clause of the form "as <prefix>*"
    @Override
    @NotNull
    public String getPrefix() {
        final ASTNode asterisk = findChildByType(CssElementTypes.CSS_ASTERISK);
        if (asterisk == null) return "";

        // Tokens are checked right to left: the identifier directly before the asterisk with no
        // space between them, then whitespace, then the identifier "as". "as btn-*" yields "btn-",
        // and any other shape yields an empty string.
        final ASTNode prev = asterisk.getTreePrev();
        if (prev == null || prev.getElementType() != CssElementTypes.CSS_IDENT) return "";

        final ASTNode prevPrev = prev.getTreePrev();
        if (prevPrev.getElementType() != TokenType.WHITE_SPACE) return "";

        final ASTNode prevPrevPrev = prevPrev.getTreePrev();
        if (prevPrevPrev == null ||
                prevPrevPrev.getElementType() != CssElementTypes.CSS_IDENT ||
                !"as".equals(prevPrevPrev.getText())) {
            return "";
        }

        return prev.getText();
    }

    @Override
    public PsiFile @NotNull [] resolveTargetFiles() {
        // The first CssString child is taken as the target URL, and every file it resolves to is
        // returned.
        final CssString targetUrl = PsiTreeUtil.getChildOfType(this, CssString.class);
        return CssResolveManager.getInstance().resolveFiles(targetUrl);
    }
}

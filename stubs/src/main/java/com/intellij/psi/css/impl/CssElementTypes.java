// Stand-in for the host IDE's CSS token types.
package com.intellij.psi.css.impl;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public interface CssElementTypes {
  IElementType CSS_IDENT = new IElementType("CSS_IDENT", Language.ANY);
  IElementType CSS_ASTERISK = new IElementType("CSS_ASTERISK", Language.ANY);
  IElementType CSS_STRING = new IElementType("CSS_STRING", Language.ANY);
}

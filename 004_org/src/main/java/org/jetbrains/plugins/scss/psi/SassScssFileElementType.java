/*
 * Root file element types with stub support for Sass and SCSS, one shared instance per language,
 * each keyed by an external id built from its language.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SCSSLanguage;

public class SassScssFileElementType extends IStubFileElementType {
  public static final IFileElementType SASS_FILE = new SassScssFileElementType(SASSLanguage.INSTANCE);
  public static final IFileElementType SCSS_FILE = new SassScssFileElementType(SCSSLanguage.INSTANCE);
  private final String myExternalId;

  public SassScssFileElementType(final Language language) {
    super("FILE:" + language.getDisplayName(), language);
    // Read back through getLanguage() once super has stored the language, giving the language id
    // plus ".file".
    myExternalId = getLanguage().getID() + ".file";
  }

  @Override
  public int getStubVersion() {
    // Adds 31 to the base stub version, so a change here invalidates stubs built earlier.
    return super.getStubVersion() + 31;
  }

  @NotNull
  @Override
  public String getExternalId() {
    return myExternalId;
  }
}

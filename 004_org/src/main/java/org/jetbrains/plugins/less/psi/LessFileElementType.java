/*
 * Declares the stub-based file element type for LESS files, with a shared singleton instance, an
 * external id and a stub version.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSLanguage;

public final class LessFileElementType extends IStubFileElementType {
  public static final IFileElementType LESS_FILE = new LessFileElementType();

  public LessFileElementType() {
    super("LESS_FILE", LESSLanguage.INSTANCE);
  }
  
  public int getStubVersion() {
    // Offsetting the inherited version by a constant means bumping that constant changes the stub
    // version, prompting the platform to rebuild stale stub indexes.
    return super.getStubVersion() + 33;
  }

  @NotNull
  public String getExternalId() {
    return "less.file";
  }
}

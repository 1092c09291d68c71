// Stand-in for the host IDE's file root type whose stubs are stored in an index.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IStubFileElementType extends IFileElementType {
  public IStubFileElementType(String debugName, Language language) {
    super(debugName, language);
  }

  /** The version of the stored stubs; a change makes the index rebuild them. */
  public int getStubVersion() {
    return 0;
  }

  /** The id the stub index stores the type under. */
  public String getExternalId() {
    return getLanguage().getID() + ":" + getDebugName();
  }
}

// Stand-in for the host IDE's library with its kind's properties.
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryProperties;

public interface LibraryEx extends Library {
  LibraryProperties<?> getProperties();
}

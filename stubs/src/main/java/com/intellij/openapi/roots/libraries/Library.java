// Stand-in for the host IDE's library.
package com.intellij.openapi.roots.libraries;

public interface Library {
  String getName();
}

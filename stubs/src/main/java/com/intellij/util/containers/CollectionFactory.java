// Stand-in for the host IDE's collection factory.
package com.intellij.util.containers;

import java.util.HashSet;
import java.util.Set;

public final class CollectionFactory {
  /** A set of paths; file names compare case-sensitively here, as on Linux. */
  public static Set<String> createFilePathSet() {
    return new HashSet<>();
  }
}

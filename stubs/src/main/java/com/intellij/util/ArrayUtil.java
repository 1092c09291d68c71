// Stand-in for the host IDE's array helpers.
package com.intellij.util;

import java.util.Collection;

public final class ArrayUtil {
  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(new String[0]);
  }
}

// Stand-in for the host IDE's collection helpers.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ContainerUtil {
  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  @SafeVarargs
  public static <T> Iterable<T> concat(Iterable<? extends T>... iterables) {
    List<T> result = new ArrayList<>();
    for (Iterable<? extends T> each : iterables) each.forEach(result::add);
    return result;
  }
}

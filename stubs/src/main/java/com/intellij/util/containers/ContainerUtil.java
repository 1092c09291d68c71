// Stand-in for the host IDE's collection helpers.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ContainerUtil {
  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> void addIfNotNull(Collection<? super T> collection, T element) {
    if (element != null) collection.add(element);
  }

  public static <F, T> List<T> mapNotNull(Collection<? extends F> collection, com.intellij.util.Function<? super F, ? extends T> mapping) {
    List<T> result = new ArrayList<>();
    for (F each : collection) addIfNotNull(result, mapping.fun(each));
    return result;
  }

  public static <T> ArrayList<T> newArrayList(Collection<? extends T> collection) {
    return new ArrayList<>(collection);
  }

  @SafeVarargs
  public static <T> java.util.HashSet<T> newHashSet(T... elements) {
    return new java.util.HashSet<>(List.of(elements));
  }

  @SafeVarargs
  public static <T> Iterable<T> concat(Iterable<? extends T>... iterables) {
    List<T> result = new ArrayList<>();
    for (Iterable<? extends T> each : iterables) each.forEach(result::add);
    return result;
  }
}

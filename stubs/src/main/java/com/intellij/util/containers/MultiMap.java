// Stand-in for the host IDE's map from a key to a collection of values, in insertion order.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> map = new LinkedHashMap<>();

  public static <K, V> MultiMap<K, V> create() { return new MultiMap<>(); }

  public static <K, V> MultiMap<K, V> emptyInstance() { return new MultiMap<>(); }

  public void putValue(K key, V value) { map.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

  public Collection<V> get(K key) { return map.getOrDefault(key, List.of()); }

  public Set<K> keySet() { return map.keySet(); }

  public List<V> values() {
    List<V> result = new ArrayList<>();
    map.values().forEach(result::addAll);
    return result;
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() { return map.entrySet(); }

  public boolean isEmpty() { return map.isEmpty(); }

  @Override
  public String toString() { return map.toString(); }
}

// Stand-in for the host IDE's extension point: extensions registered per application or per
// project, kept in registration order.
package com.intellij.openapi.extensions;

import com.intellij.openapi.components.ComponentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExtensionPointName<T> {
  private static final Object APPLICATION = new Object();
  private static final Map<String, Map<Object, List<Object>>> registered = new ConcurrentHashMap<>();
  private final String name;

  private ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public List<T> getExtensionList() {
    return list(APPLICATION);
  }

  public List<T> getExtensionList(ComponentManager area) {
    return list(area);
  }

  /**
   * An exception thrown by the predicate propagates from here, whereas the platform's
   * findFirstSafe logs it and goes on to the next extension.
   */
  public T findFirstSafe(java.util.function.Predicate<? super T> predicate) {
    return getExtensionList().stream().filter(predicate).findFirst().orElse(null);
  }

  public List<T> getExtensions(ComponentManager area) {
    return list(area);
  }

  public void registerExtension(T extension) {
    add(APPLICATION, extension);
  }

  public void registerExtension(ComponentManager area, T extension) {
    add(area, extension);
  }

  @SuppressWarnings("unchecked")
  private List<T> list(Object area) {
    return new ArrayList<>((List<T>)registered.getOrDefault(name, Map.of()).getOrDefault(area, List.of()));
  }

  private void add(Object area, T extension) {
    registered.computeIfAbsent(name, n -> new ConcurrentHashMap<>())
      .computeIfAbsent(area, a -> new CopyOnWriteArrayList<>())
      .add(extension);
  }
}

// Stand-in for the host IDE's tree of disposables: disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Disposer {
  private static final Map<Disposable, Set<Disposable>> children = new IdentityHashMap<>();

  public static synchronized void register(Disposable parent, Disposable child) {
    children.computeIfAbsent(parent, p -> new LinkedHashSet<>()).add(child);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> own;
    synchronized (Disposer.class) {
      Set<Disposable> set = children.remove(disposable);
      own = set == null ? List.of() : new ArrayList<>(set);
    }
    // Children are disposed in registration order here; the IDE disposes them last-registered
    // first.
    for (Disposable child : own) dispose(child);
    disposable.dispose();
  }
}

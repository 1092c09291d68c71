// Stand-in for the host IDE's graph iterators.
package com.intellij.openapi.externalSystem.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class IteratorUtils {
  /** Yields the start elements, then depth first everything reachable from them; each distinct element once. */
  public abstract static class AbstractObjectGraphIterator<T> implements Iterator<T> {
    private final Set<T> visited = new HashSet<>();
    private final Deque<T> toVisit = new ArrayDeque<>();

    public AbstractObjectGraphIterator(Collection<? extends T> start) {
      pushAll(start);
    }

    private void pushAll(Collection<? extends T> elements) {
      List<T> list = new ArrayList<>(elements);
      for (int i = list.size() - 1; i >= 0; i--) toVisit.push(list.get(i));
    }

    protected abstract Collection<? extends T> getChildren(T element);

    @Override
    public boolean hasNext() {
      while (!toVisit.isEmpty() && visited.contains(toVisit.peek())) toVisit.pop();
      return !toVisit.isEmpty();
    }

    @Override
    public T next() {
      if (!hasNext()) throw new NoSuchElementException();
      T element = toVisit.pop();
      visited.add(element);
      pushAll(getChildren(element));
      return element;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}

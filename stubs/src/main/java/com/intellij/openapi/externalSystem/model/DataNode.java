// Stand-in for the host IDE's node of imported project data: keyed data with child nodes.
package com.intellij.openapi.externalSystem.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataNode<T> {
  private final Key<T> key;
  private final T data;
  private final DataNode<?> parent;
  private final List<DataNode<?>> children = new ArrayList<>();

  public DataNode(Key<T> key, T data, DataNode<?> parent) {
    this.key = key;
    this.data = data;
    this.parent = parent;
  }

  public Key<T> getKey() { return key; }

  public T getData() { return data; }

  public DataNode<?> getParent() { return parent; }

  public List<DataNode<?>> getChildren() { return Collections.unmodifiableList(children); }

  public <C> DataNode<C> createChild(Key<C> key, C data) {
    DataNode<C> child = new DataNode<>(key, data, this);
    children.add(child);
    return child;
  }

  @Override
  public String toString() { return key + ": " + data; }
}

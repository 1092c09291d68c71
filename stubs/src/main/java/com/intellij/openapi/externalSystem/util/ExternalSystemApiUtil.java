// Stand-in for the host IDE's helpers over imported project data.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.Key;

import java.util.ArrayList;
import java.util.List;

public final class ExternalSystemApiUtil {
  /** The root path of the external project a module was imported from, kept on the module. */
  public static final com.intellij.openapi.util.Key<String> LINKED_PROJECT_PATH_KEY = com.intellij.openapi.util.Key.create("external.linked.project.path");

  public static String getExternalProjectPath(com.intellij.openapi.module.Module module) {
    return module.getUserData(LINKED_PROJECT_PATH_KEY);
  }

  /** Runs the change; the model access here is single-threaded, so a non-synchronous change runs now too. */
  public static void executeProjectChangeAction(boolean synchronous, DisposeAwareProjectChange change) {
    change.run();
  }

  /** The first direct child with the key. */
  @SuppressWarnings("unchecked")
  public static <T> DataNode<T> find(DataNode<?> node, Key<T> key) {
    for (DataNode<?> child : node.getChildren()) {
      if (child.getKey().equals(key)) return (DataNode<T>)child;
    }
    return null;
  }

  /** The direct children with the key. */
  @SuppressWarnings("unchecked")
  public static <T> List<DataNode<T>> findAll(DataNode<?> node, Key<T> key) {
    List<DataNode<T>> result = new ArrayList<>();
    for (DataNode<?> child : node.getChildren()) {
      if (child.getKey().equals(key)) result.add((DataNode<T>)child);
    }
    return result;
  }

  public static <T> List<DataNode<T>> getChildren(DataNode<?> node, Key<T> key) {
    return findAll(node, key);
  }
}

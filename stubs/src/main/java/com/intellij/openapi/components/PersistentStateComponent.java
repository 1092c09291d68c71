// Stand-in for the host IDE's component whose state is saved and loaded back.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}

// Stand-in for the host IDE's map-backed holder of user data.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps user data in a concurrent map; storing null removes the key.
 */
public class UserDataHolderBase implements UserDataHolderEx {
  private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(Key<T> key) {
    return (T) userData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) userData.remove(key);
    else userData.put(key, value);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object old = userData.putIfAbsent(key, value);
    return old == null ? value : (T) old;
  }
}

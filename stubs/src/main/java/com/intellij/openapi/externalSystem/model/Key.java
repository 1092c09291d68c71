// Stand-in for the host IDE's kind of external-system data node.
package com.intellij.openapi.externalSystem.model;

public final class Key<T> {
  private final String dataType;

  public Key(String dataType) {
    this.dataType = dataType;
  }

  public static <T> Key<T> create(Class<T> dataClass) {
    return new Key<>(dataClass.getName());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Key && ((Key<?>)o).dataType.equals(dataType);
  }

  @Override
  public int hashCode() {
    return dataType.hashCode();
  }

  @Override
  public String toString() {
    return dataType;
  }
}

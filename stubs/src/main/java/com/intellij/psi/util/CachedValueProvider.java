// Stand-in for the host IDE's cached value provider and its result.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T value;

    private Result(T value, Object... dependencies) {
      this.value = value;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value, dependencies);
    }

    public T getValue() {
      return value;
    }
  }
}

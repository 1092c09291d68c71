// Stand-in for the host IDE's cached value provider and its result.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T value;

    private Result(T value) {
      this.value = value;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value);
    }

    public T getValue() {
      return value;
    }
  }
}

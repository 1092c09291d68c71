// Stand-in for the host IDE's typed key of imported project data; keys are equal by data type.
package com.intellij.openapi.externalSystem.model;

public final class Key<T> {
  private final String dataType;
  private final int processingWeight;

  public Key(String dataType, int processingWeight) {
    this.dataType = dataType;
    this.processingWeight = processingWeight;
  }

  public static <T> Key<T> create(Class<T> dataType, int processingWeight) {
    return new Key<>(dataType.getName(), processingWeight);
  }

  public int getProcessingWeight() { return processingWeight; }

  @Override
  public boolean equals(Object o) { return o instanceof Key && ((Key<?>)o).dataType.equals(dataType); }

  @Override
  public int hashCode() { return dataType.hashCode(); }

  @Override
  public String toString() { return dataType; }
}

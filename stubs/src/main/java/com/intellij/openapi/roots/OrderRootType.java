// Stand-in for the host IDE's kind of library root.
package com.intellij.openapi.roots;

public final class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
  private final String name;

  private OrderRootType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}

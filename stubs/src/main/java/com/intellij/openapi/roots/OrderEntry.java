// Stand-in for the host IDE's entry of a module's dependencies (library, module, SDK, ...).
package com.intellij.openapi.roots;

public interface OrderEntry {
  String getPresentableName();
}

// Stand-in for the host IDE's dependency entry with a scope.
package com.intellij.openapi.roots;

public interface ExportableOrderEntry extends OrderEntry {
  DependencyScope getScope();
}

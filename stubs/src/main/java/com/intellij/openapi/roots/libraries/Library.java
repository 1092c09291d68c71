// Stand-in for the host IDE's library: a name and root urls by kind.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;

public interface Library {
  String getName();

  String[] getUrls(OrderRootType rootType);
}

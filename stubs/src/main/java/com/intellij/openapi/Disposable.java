// Stand-in for the host IDE's disposable: a thing with a lifetime.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}

// Stand-in for the host IDE's URL.
package com.intellij.util;

public interface Url {
  String toExternalForm();
}

// Stand-in for the host IDE's filter of tree elements.
package com.intellij.ui.speedSearch;

public interface ElementFilter<T> {
  boolean shouldBeShowing(T value);
}

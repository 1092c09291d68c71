// Stand-in for the host IDE's expand/collapse-all of a tree.
package com.intellij.ide;

public interface TreeExpander {
  void expandAll();

  void collapseAll();
}

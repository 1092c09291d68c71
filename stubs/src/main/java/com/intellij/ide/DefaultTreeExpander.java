// Stand-in for the host IDE's expander of a JTree.
package com.intellij.ide;

import javax.swing.JTree;

/**
 * Expands and collapses every row at once on the calling thread; the IDE's DefaultTreeExpander
 * goes through TreeUtil, which can finish asynchronously.
 */
public class DefaultTreeExpander implements TreeExpander {
  private final JTree tree;

  public DefaultTreeExpander(JTree tree) {
    this.tree = tree;
  }

  @Override
  public void expandAll() {
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }

  @Override
  public void collapseAll() {
    for (int row = tree.getRowCount() - 1; row >= 0; row--) tree.collapseRow(row);
  }
}

// Stand-in for the host IDE's tree of SimpleNodes: rows show each node's presentation text and icon.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.awt.Component;

public class SimpleTree extends Tree {
  public SimpleTree(TreeModel model) {
    super(model);
    setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                    boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode node && node.getUserObject() instanceof SimpleNode simpleNode) {
          setIcon(simpleNode.getPresentation().getIcon());
        }
        return this;
      }
    });
  }

  public SimpleNode getSelectedNode() {
    TreePath path = getSelectionPath();
    Object node = path == null ? null : path.getLastPathComponent();
    return node instanceof DefaultMutableTreeNode treeNode && treeNode.getUserObject() instanceof SimpleNode simpleNode ? simpleNode : null;
  }
}

// Stand-in for the host IDE's tree component. When the whole structure changes it keeps the
// expanded and selected rows whose user objects are still there.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Tree extends JTree {
  public Tree(TreeModel model) {
    super(model);
    setShowsRootHandles(true);
  }

  public interface NodeFilter<T> {
    boolean accept(T node);
  }

  @SuppressWarnings("unchecked")
  public <T> T[] getSelectedNodes(Class<T> nodeType, NodeFilter<? super T> filter) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = getSelectionPaths();
    for (TreePath path : paths == null ? new TreePath[0] : paths) {
      Object node = path.getLastPathComponent();
      if (nodeType.isInstance(node) && (filter == null || filter.accept(nodeType.cast(node)))) result.add(nodeType.cast(node));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(nodeType, result.size()));
  }

  private static Object userObject(TreePath path) {
    return path.getLastPathComponent() instanceof DefaultMutableTreeNode node ? node.getUserObject() : null;
  }

  @Override
  protected TreeModelListener createTreeModelListener() {
    TreeModelListener handler = super.createTreeModelListener();
    return new TreeModelListener() {
      @Override
      public void treeNodesChanged(TreeModelEvent e) {
        handler.treeNodesChanged(e);
      }

      @Override
      public void treeNodesInserted(TreeModelEvent e) {
        handler.treeNodesInserted(e);
      }

      @Override
      public void treeNodesRemoved(TreeModelEvent e) {
        handler.treeNodesRemoved(e);
      }

      @Override
      public void treeStructureChanged(TreeModelEvent e) {
        Set<Object> expanded = new HashSet<>();
        Enumeration<TreePath> paths = getExpandedDescendants(new TreePath(getModel().getRoot()));
        while (paths != null && paths.hasMoreElements()) expanded.add(userObject(paths.nextElement()));
        Set<Object> selected = new HashSet<>();
        TreePath[] selection = getSelectionPaths();
        for (TreePath path : selection == null ? new TreePath[0] : selection) selected.add(userObject(path));
        handler.treeStructureChanged(e);
        SwingUtilities.invokeLater(() -> {
          for (int row = 0; row < getRowCount(); row++) {
            if (expanded.contains(userObject(getPathForRow(row)))) expandRow(row);
          }
          for (int row = 0; row < getRowCount(); row++) {
            if (selected.contains(userObject(getPathForRow(row)))) addSelectionRow(row);
          }
        });
      }
    };
  }
}

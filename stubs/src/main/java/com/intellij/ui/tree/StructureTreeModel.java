// Stand-in for the host IDE's tree model over a tree structure: tree nodes hold the structure's
// elements as user objects; invalidate() re-reads the structure and updates each node's presentation.
package com.intellij.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.Disposable;
import com.intellij.ui.treeStructure.SimpleNode;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StructureTreeModel<S extends AbstractTreeStructure> implements TreeModel {
  private final S structure;
  private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
  private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
  private boolean built;

  public StructureTreeModel(S structure, Disposable parent) {
    this.structure = structure;
  }

  public void invalidate() {
    fill(root, structure.getRootElement());
    built = true;
    TreeModelEvent event = new TreeModelEvent(this, new Object[]{root});
    for (TreeModelListener listener : listeners) listener.treeStructureChanged(event);
  }

  private void fill(DefaultMutableTreeNode node, Object element) {
    if (element instanceof SimpleNode simpleNode) simpleNode.update();
    node.setUserObject(element);
    node.removeAllChildren();
    for (Object child : structure.getChildElements(element)) {
      DefaultMutableTreeNode childNode = new DefaultMutableTreeNode();
      node.add(childNode);
      fill(childNode, child);
    }
  }

  @Override
  public Object getRoot() {
    if (!built) {
      fill(root, structure.getRootElement());
      built = true;
    }
    return root;
  }

  @Override
  public Object getChild(Object parent, int index) {
    return ((TreeNode)parent).getChildAt(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return ((TreeNode)parent).getChildCount();
  }

  @Override
  public boolean isLeaf(Object node) {
    return ((TreeNode)node).getChildCount() == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return ((TreeNode)parent).getIndex((TreeNode)child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(l);
  }
}

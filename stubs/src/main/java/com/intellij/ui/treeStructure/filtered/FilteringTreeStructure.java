// Stand-in for the host IDE's filtered view of a tree structure. rebuild() wraps every element of
// the original in a FilteringNode (kept for an element seen before); refilter() keeps the nodes the
// filter accepts and those with a kept descendant. Each step swaps in a new snapshot, so the UI
// thread can read while another thread rebuilds.
package com.intellij.ui.treeStructure.filtered;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ui.speedSearch.ElementFilter;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilteringTreeStructure extends AbstractTreeStructure {
  private final ElementFilter<Object> filter;
  private final AbstractTreeStructure original;
  private volatile FilteringNode root;
  private volatile Map<Object, FilteringNode> nodes = Map.of();
  private volatile Map<FilteringNode, List<FilteringNode>> allChildren = Map.of();
  private volatile Map<FilteringNode, FilteringNode[]> visibleChildren = Map.of();

  @SuppressWarnings("unchecked")
  public FilteringTreeStructure(ElementFilter<?> filter, AbstractTreeStructure original) {
    this.filter = (ElementFilter<Object>)filter;
    this.original = original;
  }

  public synchronized void rebuild() {
    Map<Object, FilteringNode> oldNodes = nodes;
    Map<Object, FilteringNode> newNodes = new HashMap<>();
    Map<FilteringNode, List<FilteringNode>> children = new HashMap<>();
    FilteringNode newRoot = wrap(original.getRootElement(), null, oldNodes, newNodes, children);
    nodes = newNodes;
    allChildren = children;
    root = newRoot;
  }

  private FilteringNode wrap(Object element, FilteringNode parent, Map<Object, FilteringNode> oldNodes,
                             Map<Object, FilteringNode> newNodes, Map<FilteringNode, List<FilteringNode>> children) {
    FilteringNode node = oldNodes.get(element);
    if (node == null) node = new FilteringNode(parent, element);
    newNodes.put(element, node);
    List<FilteringNode> list = new ArrayList<>();
    for (Object child : original.getChildElements(element)) list.add(wrap(child, node, oldNodes, newNodes, children));
    children.put(node, list);
    return node;
  }

  public synchronized void refilter() {
    Map<FilteringNode, FilteringNode[]> visible = new HashMap<>();
    if (root != null) keep(root, visible);
    visibleChildren = visible;
  }

  private boolean keep(FilteringNode node, Map<FilteringNode, FilteringNode[]> visible) {
    List<FilteringNode> kept = new ArrayList<>();
    for (FilteringNode child : allChildren.getOrDefault(node, List.of())) {
      if (keep(child, visible)) kept.add(child);
    }
    visible.put(node, kept.toArray(new FilteringNode[0]));
    return !kept.isEmpty() || filter.shouldBeShowing(node.getDelegate());
  }

  @Override
  public Object getRootElement() {
    if (root == null) rebuild();
    return root;
  }

  @Override
  public Object[] getChildElements(Object element) {
    return visibleChildren.getOrDefault(element, new FilteringNode[0]);
  }

  public class FilteringNode extends SimpleNode {
    private final Object delegate;

    FilteringNode(FilteringNode parent, Object delegate) {
      super(delegate instanceof SimpleNode node ? node.getProject() : null, parent);
      this.delegate = delegate;
    }

    public Object getDelegate() {
      return delegate;
    }

    @Override
    public SimpleNode[] getChildren() {
      return visibleChildren.getOrDefault(this, new FilteringNode[0]);
    }

    @Override
    protected void update(PresentationData presentation) {
      if (!(delegate instanceof SimpleNode node)) return;
      node.update();
      presentation.addText(node.getPresentation().getPresentableText(), null);
      presentation.setIcon(node.getPresentation().getIcon());
    }
  }
}

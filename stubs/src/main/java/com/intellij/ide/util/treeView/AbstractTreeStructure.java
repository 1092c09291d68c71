// Stand-in for the host IDE's tree structure: a root element and the children of each element.
package com.intellij.ide.util.treeView;

public abstract class AbstractTreeStructure {
  public abstract Object getRootElement();

  public abstract Object[] getChildElements(Object element);
}

// Stand-in for the host IDE's node of a structure view, holding the element it shows.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;

public interface StructureViewTreeElement extends TreeElement {
  Object getValue();
}

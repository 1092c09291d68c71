// Stand-in for the host IDE's builder of a structure view shown as a tree.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;

public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract StructureViewModel createStructureViewModel(Editor editor);
}

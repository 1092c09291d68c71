// Stand-in for the host IDE's structure view model of a file with a given root.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class StructureViewModelBase implements StructureViewModel {
  private final StructureViewTreeElement root;

  public StructureViewModelBase(PsiFile psiFile, Editor editor, StructureViewTreeElement root) {
    this.root = root;
  }

  @Override
  public StructureViewTreeElement getRoot() {
    return root;
  }

  public boolean isSuitable(PsiElement element) {
    return true;
  }
}

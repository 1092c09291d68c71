// Stand-in for the host IDE's inner node of the syntax tree that is also a PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositePsiElement extends TreeElement implements PsiElement {
  private final List<TreeElement> myChildren = new ArrayList<>();

  protected CompositePsiElement(IElementType type) {
    super(type);
  }

  /** Appends a node as the last child. */
  public void addChild(ASTNode child) {
    TreeElement node = (TreeElement)child;
    if (!myChildren.isEmpty()) node.myPrev = myChildren.get(myChildren.size() - 1);
    myChildren.add(node);
  }

  /** The first direct child of the type, or null. */
  public ASTNode findChildByType(IElementType type) {
    for (TreeElement child : myChildren) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override
  public PsiElement[] getChildren() {
    return myChildren.stream().filter(PsiElement.class::isInstance).toArray(PsiElement[]::new);
  }

  @Override
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (TreeElement child : myChildren) text.append(child.getText());
    return text.toString();
  }
}

// Stand-in for the host IDE's tree node: knows its project and parent; update() recomputes its presentation.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

public abstract class SimpleNode {
  private final Project project;
  private volatile PresentationData presentation = new PresentationData();

  protected SimpleNode(Project project, SimpleNode parentDescriptor) {
    this.project = project;
  }

  public SimpleNode[] getChildren() {
    return new SimpleNode[0];
  }

  protected void update(PresentationData presentation) {
  }

  /** Builds a fresh presentation. */
  public void update() {
    PresentationData fresh = new PresentationData();
    update(fresh);
    presentation = fresh;
  }

  public PresentationData getPresentation() {
    return presentation;
  }

  public Project getProject() {
    return project;
  }

  @Override
  public String toString() {
    return presentation.getPresentableText();
  }
}

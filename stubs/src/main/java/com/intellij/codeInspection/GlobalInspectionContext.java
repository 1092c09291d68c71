// Stand-in for the host IDE's context of a global inspection run.
package com.intellij.codeInspection;

import com.intellij.codeInspection.reference.RefManager;
import com.intellij.openapi.project.Project;

public class GlobalInspectionContext {
  private final Project project;
  private final RefManager refManager = new RefManager();

  public GlobalInspectionContext(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  public RefManager getRefManager() {
    return refManager;
  }
}

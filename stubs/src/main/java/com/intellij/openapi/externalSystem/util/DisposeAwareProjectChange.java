// Stand-in for the host IDE's change of a project that is skipped once the project is disposed.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.project.Project;

public abstract class DisposeAwareProjectChange implements Runnable {
  private final Project project;

  protected DisposeAwareProjectChange(Project project) {
    this.project = project;
  }

  public abstract void execute();

  @Override
  public final void run() {
    if (!project.isDisposed()) execute();
  }
}

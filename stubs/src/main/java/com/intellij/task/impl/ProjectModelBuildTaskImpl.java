// Stand-in for the host IDE's build task of a project model part.
package com.intellij.task.impl;

import com.intellij.task.ProjectModelBuildTask;
import com.intellij.task.ProjectModelBuildableElement;

/**
 * The real class is generic in the element; this one isn't.
 */
public class ProjectModelBuildTaskImpl implements ProjectModelBuildTask {
  private final ProjectModelBuildableElement element;
  private final boolean incrementalBuild;

  public ProjectModelBuildTaskImpl(ProjectModelBuildableElement element, boolean incrementalBuild) {
    this.element = element;
    this.incrementalBuild = incrementalBuild;
  }

  @Override
  public ProjectModelBuildableElement getBuildableElement() { return element; }

  @Override
  public boolean isIncrementalBuild() { return incrementalBuild; }
}

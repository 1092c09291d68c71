// Stand-in for the host IDE's project; a new one counts as open.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.components.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

public class ProjectImpl extends ComponentManagerImpl implements Project {
  private final String name;
  private final String basePath;

  public ProjectImpl(String name, String basePath) {
    this.name = name;
    this.basePath = basePath;
    // The project counts as open as soon as it is built; IntelliJ counts a project as open only
    // after ProjectManager opens it.
    ProjectManager.getInstance().projectOpened(this);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getBasePath() {
    return basePath;
  }

  @Override
  public String getProjectFilePath() {
    return basePath == null ? null : basePath + "/.idea/misc.xml";
  }

  @Override
  public void dispose() {
    super.dispose();
    ProjectManager.getInstance().projectClosed(this);
  }

  @Override
  public String toString() {
    return "Project " + name;
  }
}

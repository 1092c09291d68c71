// Stand-in for the host IDE's list of open projects.
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();
  private final List<Project> openProjects = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project[] getOpenProjects() {
    return openProjects.toArray(new Project[0]);
  }

  public void projectOpened(Project project) {
    openProjects.add(project);
  }

  public void projectClosed(Project project) {
    openProjects.remove(project);
  }
}

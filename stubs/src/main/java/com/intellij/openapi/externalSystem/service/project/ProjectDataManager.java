// Stand-in for the host IDE's store of imported external projects, by project and build system.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectDataManager {
  private static final ProjectDataManager INSTANCE = new ProjectDataManager();
  private final Map<Project, Map<ProjectSystemId, List<ExternalProjectInfo>>> data = new ConcurrentHashMap<>();

  public static ProjectDataManager getInstance() {
    return INSTANCE;
  }

  public Collection<ExternalProjectInfo> getExternalProjectsData(Project project, ProjectSystemId systemId) {
    return List.copyOf(data.getOrDefault(project, Map.of()).getOrDefault(systemId, List.of()));
  }

  /** Stores the result of an import. */
  public void importData(Project project, ProjectSystemId systemId, ExternalProjectInfo info) {
    data.computeIfAbsent(project, p -> new ConcurrentHashMap<>()).computeIfAbsent(systemId, s -> new CopyOnWriteArrayList<>()).add(info);
  }
}

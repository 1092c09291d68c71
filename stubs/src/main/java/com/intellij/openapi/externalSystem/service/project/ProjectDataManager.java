// Stand-in for the host IDE's store of the imported external project data of each project.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ProjectDataManager {
  private static final ProjectDataManager INSTANCE = new ProjectDataManager();
  private final Map<Project, List<ExternalProjectInfo>> data = new WeakHashMap<>();

  public static ProjectDataManager getInstance() { return INSTANCE; }

  public synchronized Collection<ExternalProjectInfo> getExternalProjectsData(Project project, ProjectSystemId systemId) {
    List<ExternalProjectInfo> result = new ArrayList<>();
    for (ExternalProjectInfo info : data.getOrDefault(project, List.of())) {
      if (info.getProjectSystemId().equals(systemId)) result.add(info);
    }
    return result;
  }

  /** Stores the data of a linked project, replacing the earlier data of the same path. */
  public synchronized void updateExternalProjectData(Project project, ExternalProjectInfo info) {
    List<ExternalProjectInfo> infos = data.computeIfAbsent(project, p -> new ArrayList<>());
    infos.removeIf(old -> old.getExternalProjectPath().equals(info.getExternalProjectPath()));
    infos.add(info);
  }
}

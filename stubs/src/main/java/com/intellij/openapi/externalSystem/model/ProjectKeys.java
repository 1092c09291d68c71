// Stand-in for the host IDE's keys of the imported project data.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.LibraryDependencyData;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencies;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.task.TaskData;

public final class ProjectKeys {
  public static final Key<ProjectData> PROJECT = Key.create(ProjectData.class, 50);
  public static final Key<ModuleData> MODULE = Key.create(ModuleData.class, 70);
  public static final Key<LibraryDependencyData> LIBRARY_DEPENDENCY = Key.create(LibraryDependencyData.class, 110);
  public static final Key<ProjectDependencies> DEPENDENCIES_GRAPH = Key.create(ProjectDependencies.class, 120);
  public static final Key<TaskData> TASK = Key.create(TaskData.class, 250);
}

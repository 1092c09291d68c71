// Stand-in for the host IDE's kinds of external-system data nodes.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.LibraryDependencyData;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencies;

public final class ProjectKeys {
  public static final Key<ProjectData> PROJECT = Key.create(ProjectData.class);
  public static final Key<ModuleData> MODULE = Key.create(ModuleData.class);
  public static final Key<LibraryDependencyData> LIBRARY_DEPENDENCY = Key.create(LibraryDependencyData.class);
  public static final Key<ProjectDependencies> DEPENDENCIES_GRAPH = Key.create(ProjectDependencies.class);
}

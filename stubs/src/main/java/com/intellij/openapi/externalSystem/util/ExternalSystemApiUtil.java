// Stand-in for the host IDE's helpers over imported project data.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.Key;

import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager;
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

public final class ExternalSystemApiUtil {
  /** Runs the change; the model access here is single-threaded, so a non-synchronous change runs now too. */
  public static void executeProjectChangeAction(boolean synchronous, DisposeAwareProjectChange change) {
    // The synchronous flag is ignored and no write action is taken here. IntelliJ runs the change
    // inside a write action on the event dispatch thread, waiting for it only when the call is
    // synchronous.
    change.run();
  }

  /** The first direct child with the key. */
  @SuppressWarnings("unchecked")
  public static <T> DataNode<T> find(DataNode<?> node, Key<T> key) {
    for (DataNode<?> child : node.getChildren()) {
      if (child.getKey().equals(key)) return (DataNode<T>)child;
    }
    return null;
  }

  /** The direct children with the key. */
  @SuppressWarnings("unchecked")
  public static <T> List<DataNode<T>> findAll(DataNode<?> node, Key<T> key) {
    List<DataNode<T>> result = new ArrayList<>();
    for (DataNode<?> child : node.getChildren()) {
      if (child.getKey().equals(key)) result.add((DataNode<T>)child);
    }
    return result;
  }

  public static <T> List<DataNode<T>> getChildren(DataNode<?> node, Key<T> key) {
    return findAll(node, key);
  }

  /** Every descendant with the key, depth first. */
  @SuppressWarnings("unchecked")
  public static <T> Collection<DataNode<T>> findAllRecursively(DataNode<?> node, Key<T> key) {
    List<DataNode<T>> result = new ArrayList<>();
    for (DataNode<?> child : node.getChildren()) {
      if (child.getKey().equals(key)) result.add((DataNode<T>)child);
      result.addAll(findAllRecursively(child, key));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> DataNode<T> findParent(DataNode<?> node, Key<T> key) {
    for (DataNode<?> parent = node.getParent(); parent != null; parent = parent.getParent()) {
      if (parent.getKey().equals(key)) return (DataNode<T>)parent;
    }
    return null;
  }

  public static boolean isExternalSystemAwareModule(ProjectSystemId systemId, Module module) {
    return systemId.getId().equals(ExternalSystemModulePropertyManager.getInstance(module).getExternalSystemId());
  }

  public static String getExternalProjectPath(Module module) {
    return ExternalSystemModulePropertyManager.getInstance(module).getLinkedProjectPath();
  }

  public static DataNode<ProjectData> findProjectData(Project project, ProjectSystemId systemId, String projectPath) {
    for (ExternalProjectInfo info : ProjectDataManager.getInstance().getExternalProjectsData(project, systemId)) {
      if (info.getExternalProjectPath().equals(projectPath)) return info.getExternalProjectStructure();
    }
    return null;
  }
}

// Stand-in for the host IDE's lookup of a module's imported Gradle data, filled by the import.
package org.jetbrains.plugins.gradle.execution.build;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In this stub, findMainModuleData returns only data put by cacheModuleData, else null, where
 * IntelliJ reads imported project data.
 */
public class CachedModuleDataFinder {
  private final Map<Module, DataNode<? extends ModuleData>> mainModuleData = new ConcurrentHashMap<>();

  public static CachedModuleDataFinder getInstance(Project project) {
    return project.getService(CachedModuleDataFinder.class);
  }

  public DataNode<? extends ModuleData> findMainModuleData(Module module) {
    return mainModuleData.get(module);
  }

  public void cacheModuleData(Module module, DataNode<? extends ModuleData> node) {
    mainModuleData.put(module, node);
  }
}

// Stand-in for the host IDE's Gradle task helpers over the imported project data.
package org.jetbrains.plugins.gradle.util

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.task.TaskData
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap
import org.jetbrains.plugins.gradle.service.project.GradleProjectResolverUtil

/** Linked Gradle project path → Gradle path of each module (the root is "") → the module's tasks. */
fun getGradleTaskNodesMap(project: Project): Map<String, MultiMap<String, DataNode<TaskData>>> {
  val result = LinkedHashMap<String, MultiMap<String, DataNode<TaskData>>>()
  for (info in ProjectDataManager.getInstance().getExternalProjectsData(project, GradleConstants.SYSTEM_ID)) {
    val projectNode = info.externalProjectStructure ?: continue
    val tasks = result.getOrPut(projectNode.data.linkedExternalProjectPath) { MultiMap.create() }
    for (module in ExternalSystemApiUtil.findAll(projectNode, ProjectKeys.MODULE)) {
      val gradlePath = GradleProjectResolverUtil.getGradlePath(module.data).removeSuffix(":")
      ExternalSystemApiUtil.findAll(module, ProjectKeys.TASK).forEach { tasks.putValue(gradlePath, it) }
    }
  }
  return result
}

fun getGradleFqnTaskName(gradleModulePath: String, taskData: TaskData): String = "$gradleModulePath:${taskData.name}"

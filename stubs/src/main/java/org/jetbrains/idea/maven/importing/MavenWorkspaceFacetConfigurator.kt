// Stand-in for the host Maven support's extension that turns Maven projects into facet entities.
package org.jetbrains.idea.maven.importing

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.MutableEntityStorage
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsTree

interface MavenWorkspaceFacetConfigurator {
  fun isApplicable(mavenProject: MavenProject): Boolean

  fun isFacetDetectionDisabled(project: Project): Boolean

  fun preProcess(storage: MutableEntityStorage, module: ModuleEntity, project: Project, mavenProject: MavenProject,
                 userDataHolder: UserDataHolderEx)

  fun process(storage: MutableEntityStorage, module: ModuleEntity, project: Project, mavenProject: MavenProject,
              mavenTree: MavenProjectsTree, mavenProjectToModuleName: Map<MavenProject, String>, userDataHolder: UserDataHolderEx)
}

// Stand-in for the host Maven support's source root lookup of a module entity.
package org.jetbrains.idea.maven.importing.workspaceModel

import com.intellij.platform.workspace.jps.entities.ModuleEntity

fun getSourceRootUrls(module: ModuleEntity, includingTests: Boolean): List<String> =
  if (includingTests) module.sourceRootUrls + module.testSourceRootUrls else module.sourceRootUrls

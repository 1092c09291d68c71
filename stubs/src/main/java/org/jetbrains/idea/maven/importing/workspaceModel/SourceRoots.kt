// Stand-in for the host Maven support's source root lookup of a module entity.
package org.jetbrains.idea.maven.importing.workspaceModel

import com.intellij.platform.workspace.jps.entities.ModuleEntity

/** The module's source root urls; the stand-in module holds production roots only. */
fun getSourceRootUrls(module: ModuleEntity, includingTests: Boolean): List<String> = module.sourceRootUrls

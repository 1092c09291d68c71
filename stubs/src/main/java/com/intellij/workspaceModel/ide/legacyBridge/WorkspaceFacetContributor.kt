// Stand-in for the host IDE's bridge from facet-like entities to their modules.
package com.intellij.workspaceModel.ide.legacyBridge

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.WorkspaceEntity

interface WorkspaceFacetContributor<T : WorkspaceEntity> {
  val rootEntityType: Class<T>

  fun getRootEntitiesByModuleEntity(moduleEntity: ModuleEntity): List<T>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<WorkspaceFacetContributor<*>> = ExtensionPointName.create("com.intellij.workspaceModel.facetContributor")
  }
}

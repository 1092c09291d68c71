// Stand-in for the host IDE's EJB facet entity.
package com.intellij.javaee.ejb.workspaceModel

import com.intellij.javaee.workspaceModel.JavaeeSettingsEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.util.descriptors.ConfigFileItem

open class EjbSettingsEntity internal constructor() : JavaeeSettingsEntity() {
  /**
   * This stub lets the entity itself set sourceRoots; in the workspace model only the Builder can
   * change an entity's properties.
   */
  var sourceRoots: List<String> = emptyList()

  class Builder internal constructor() : EjbSettingsEntity(), WorkspaceEntity.Builder<EjbSettingsEntity>

  companion object {
    operator fun invoke(name: String, moduleId: ModuleId, sourceRoots: List<String>, configFileItems: List<ConfigFileItem>, entitySource: EntitySource,
                        init: Builder.() -> Unit): Builder =
      Builder().setUp<Builder>(name, moduleId, configFileItems, entitySource).apply { this.sourceRoots = sourceRoots; init() }
  }
}

fun MutableEntityStorage.modifyEjbSettingsEntity(entity: EjbSettingsEntity, block: EjbSettingsEntity.Builder.() -> Unit) =
  modifyEntity(EjbSettingsEntity.Builder::class.java, entity, block)

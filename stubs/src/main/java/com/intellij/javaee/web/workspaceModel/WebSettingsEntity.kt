// Stand-in for the host IDE's web facet entity.
package com.intellij.javaee.web.workspaceModel

import com.intellij.javaee.web.facet.WebRootData
import com.intellij.javaee.workspaceModel.JavaeeSettingsEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.util.descriptors.ConfigFileItem

open class WebSettingsEntity internal constructor() : JavaeeSettingsEntity() {
  /**
   * This stub lets the entity itself set webRoots and sourceRoots; in the workspace model only the
   * Builder can change an entity's properties.
   */
  var webRoots: List<WebRootData> = emptyList()
  var sourceRoots: List<String> = emptyList()

  class Builder internal constructor() : WebSettingsEntity(), WorkspaceEntity.Builder<WebSettingsEntity>

  companion object {
    fun create(name: String, moduleId: ModuleId, webRoots: List<WebRootData>, configFileItems: List<ConfigFileItem>, sourceRoots: List<String>,
               entitySource: EntitySource, init: Builder.() -> Unit): Builder =
      Builder().setUp<Builder>(name, moduleId, configFileItems, entitySource).apply { this.webRoots = webRoots; this.sourceRoots = sourceRoots; init() }
  }
}

fun MutableEntityStorage.modifyWebSettingsEntity(entity: WebSettingsEntity, block: WebSettingsEntity.Builder.() -> Unit) =
  modifyEntity(WebSettingsEntity.Builder::class.java, entity, block)

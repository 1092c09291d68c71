// Stand-in for the host IDE's facet entities of Java EE modules (base) and of an ear module.
package com.intellij.javaee.workspaceModel

import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.util.descriptors.ConfigFileItem

abstract class JavaeeSettingsEntity : WorkspaceEntity {
  /**
   * Every property here is a plain var on the entity itself, unlike the workspace model, where an
   * entity's properties are read-only and only its Builder can change them.
   */
  var name: String = ""
  lateinit var moduleId: ModuleId
  lateinit var module: ModuleEntity
  override lateinit var entitySource: EntitySource
  var configFileItems: List<ConfigFileItem> = emptyList()

  internal fun <T : JavaeeSettingsEntity> setUp(name: String, moduleId: ModuleId, configFileItems: List<ConfigFileItem>, entitySource: EntitySource): T {
    this.name = name
    this.moduleId = moduleId
    this.configFileItems = configFileItems
    this.entitySource = entitySource
    @Suppress("UNCHECKED_CAST") return this as T
  }
}

open class JavaeeApplicationSettingsEntity internal constructor() : JavaeeSettingsEntity() {
  class Builder internal constructor() : JavaeeApplicationSettingsEntity(), WorkspaceEntity.Builder<JavaeeApplicationSettingsEntity>

  companion object {
    fun create(name: String, moduleId: ModuleId, configFileItems: List<ConfigFileItem>, entitySource: EntitySource, init: Builder.() -> Unit): Builder =
      Builder().setUp<Builder>(name, moduleId, configFileItems, entitySource).apply(init)
  }
}

fun MutableEntityStorage.modifyJavaeeApplicationSettingsEntity(entity: JavaeeApplicationSettingsEntity,
                                                               block: JavaeeApplicationSettingsEntity.Builder.() -> Unit) =
  modifyEntity(JavaeeApplicationSettingsEntity.Builder::class.java, entity, block)

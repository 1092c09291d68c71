// Stand-in for the host IDE's module entity: name and production source root urls.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId

data class ModuleId(val name: String) : SymbolicEntityId<ModuleEntity>

open class ModuleEntity internal constructor() : WorkspaceEntityWithSymbolicId {
  var name: String = ""
  override lateinit var entitySource: EntitySource
  /**
   * The real entity keeps source roots under content roots; this stub holds plain url strings.
   */
  var sourceRootUrls: List<String> = emptyList()
  override val symbolicId get() = ModuleId(name)

  /** The storage the module was added to. */
  var storage: MutableEntityStorage? = null
    internal set

  class Builder internal constructor() : ModuleEntity(), WorkspaceEntity.Builder<ModuleEntity>

  companion object {
    operator fun invoke(name: String, entitySource: EntitySource, init: Builder.() -> Unit = {}): Builder =
      Builder().apply { this.name = name; this.entitySource = entitySource; init() }
  }
}

fun MutableEntityStorage.modifyModuleEntity(entity: ModuleEntity, block: ModuleEntity.Builder.() -> Unit): ModuleEntity =
  modifyEntity(ModuleEntity.Builder::class.java, entity, block)

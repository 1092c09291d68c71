// Stand-in for the host IDE's editable workspace model: entities in insertion order.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.jps.entities.ModuleEntity

class MutableEntityStorage private constructor() {
  private val all = mutableListOf<WorkspaceEntity>()

  @Suppress("UNCHECKED_CAST")
  fun <T : WorkspaceEntity> addEntity(builder: WorkspaceEntity.Builder<out T>): T {
    all += builder
    if (builder is ModuleEntity) builder.storage = this
    return builder as T
  }

  fun removeEntity(entity: WorkspaceEntity): Boolean = all.remove(entity)

  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> = all.toList().asSequence().filterIsInstance(entityClass)

  @Suppress("UNCHECKED_CAST")
  fun <E : WorkspaceEntity> resolve(id: SymbolicEntityId<E>): E? =
    all.firstOrNull { it is WorkspaceEntityWithSymbolicId && it.symbolicId == id } as E?

  /** Runs the block on the entity's builder (the entity itself here) and gives the entity back. */
  fun <E : WorkspaceEntity, B : WorkspaceEntity.Builder<E>> modifyEntity(builderClass: Class<B>, entity: E, block: B.() -> Unit): E {
    builderClass.cast(entity).block()
    return entity
  }

  companion object {
    @JvmStatic
    fun create(): MutableEntityStorage = MutableEntityStorage()
  }
}

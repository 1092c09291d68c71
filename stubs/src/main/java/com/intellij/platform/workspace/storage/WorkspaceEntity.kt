// Stand-in for the host IDE's workspace model entities: an entity is its own builder here.
package com.intellij.platform.workspace.storage

interface EntitySource

interface WorkspaceEntity {
  val entitySource: EntitySource

  interface Builder<T : WorkspaceEntity> : WorkspaceEntity {
    override var entitySource: EntitySource
  }
}

interface SymbolicEntityId<E : WorkspaceEntity>

interface WorkspaceEntityWithSymbolicId : WorkspaceEntity {
  val symbolicId: SymbolicEntityId<*>
}

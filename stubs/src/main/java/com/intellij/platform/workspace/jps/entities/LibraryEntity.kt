// Stand-in for the host IDE's library entity: name, table and roots.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * The real table id also has module and global tables; only the project table exists here.
 */
sealed class LibraryTableId {
  object ProjectLibraryTableId : LibraryTableId()
}

data class LibraryId(val name: String, val tableId: LibraryTableId) : SymbolicEntityId<LibraryEntity>

data class LibraryRootTypeId(val name: String) {
  companion object {
    @JvmField
    val COMPILED = LibraryRootTypeId("CLASSES")
  }
}

data class LibraryRoot(val url: VirtualFileUrl, val type: LibraryRootTypeId)

class LibraryEntity(val name: String, val tableId: LibraryTableId, val roots: List<LibraryRoot>, override var entitySource: EntitySource)
  : WorkspaceEntityWithSymbolicId, WorkspaceEntity.Builder<LibraryEntity> {
  override val symbolicId get() = LibraryId(name, tableId)
}

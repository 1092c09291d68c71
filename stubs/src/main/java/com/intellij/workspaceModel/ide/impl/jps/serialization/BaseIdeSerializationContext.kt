// Stand-in for the host IDE's registry of serializers of facet-like entities.
package com.intellij.workspaceModel.ide.impl.jps.serialization

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.workspace.storage.WorkspaceEntity

interface CustomFacetRelatedEntitySerializer<T : WorkspaceEntity> {
  val rootEntityType: Class<T>
  val supportedFacetType: String
}

object BaseIdeSerializationContext {
  @JvmField
  val CUSTOM_FACET_RELATED_ENTITY_SERIALIZER_EP: ExtensionPointName<CustomFacetRelatedEntitySerializer<*>> =
    ExtensionPointName.create("com.intellij.workspaceModel.customFacetRelatedEntitySerializer")
}

// Stand-in for the host IDE's artifact entity: name, type, output folder, layout, origin, properties.
package com.intellij.platform.workspace.jps.entities

import com.intellij.openapi.roots.ProjectModelExternalSource
import com.intellij.packaging.artifacts.ArtifactType
import com.intellij.packaging.elements.CompositePackagingElement
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity

/**
 * The real entity is an interface; this class is its own builder.
 */
class ArtifactEntity(
  val name: String,
  val artifactType: ArtifactType,
  val outputPath: String?,
  val rootElement: CompositePackagingElement<*>,
  val externalSource: ProjectModelExternalSource?,
  val properties: Map<Any, Any?>,
  override var entitySource: EntitySource,
) : WorkspaceEntity.Builder<ArtifactEntity>

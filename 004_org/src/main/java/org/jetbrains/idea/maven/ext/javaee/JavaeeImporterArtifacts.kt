package org.jetbrains.idea.maven.ext.javaee

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectModelExternalSource
import com.intellij.packaging.artifacts.ArtifactType
import com.intellij.packaging.elements.CompositePackagingElement
import com.intellij.platform.workspace.jps.entities.ArtifactEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import java.util.concurrent.atomic.AtomicInteger

/**
 * The artifacts of one import by name, starting from copies of the storage's artifacts. The
 * configurators change them; when the last module of the import is processed they are written
 * back to the storage.
 */
class JavaeeImporterArtifacts(project: Project, private val storage: MutableEntityStorage) {
  /** Modules that have passed preProcess but not yet process. */
  val currentProcessors = AtomicInteger()
  private val artifacts = LinkedHashMap<String, JavaeeImporterArtifact>()
  private val removed = HashSet<String>()

  init {
    for (e in storage.entities(ArtifactEntity::class.java)) {
      @Suppress("UNCHECKED_CAST")
      artifacts[e.name] = JavaeeImporterArtifact(e.name, e.artifactType, e.rootElement.copy() as CompositePackagingElement<*>,
                                                 e.externalSource, e.outputPath, e.properties)
    }
  }

  fun findArtifact(name: String): JavaeeImporterArtifact? = artifacts[name]

  fun addArtifact(name: String, type: ArtifactType, root: CompositePackagingElement<*>,
                  externalSource: ProjectModelExternalSource?): JavaeeImporterArtifact {
    val artifact = JavaeeImporterArtifact(name, type, root, externalSource, null, emptyMap())
    artifacts[name] = artifact
    return artifact
  }

  fun removeArtifact(artifact: JavaeeImporterArtifact) {
    if (artifacts[artifact.name] === artifact) artifacts.remove(artifact.name)
    removed += artifact.name
  }

  fun getArtifactsByType(type: ArtifactType): List<JavaeeImporterArtifact> = artifacts.values.filter { it.artifactType == type }

  /** Writes the artifacts to the storage once no module is between preProcess and process. */
  fun applyToStorageIfProcessed() {
    if (currentProcessors.get() != 0) return
    for (e in storage.entities(ArtifactEntity::class.java)) {
      if (e.name in removed || e.name in artifacts) storage.removeEntity(e)
    }
    removed.clear()
    for (a in artifacts.values) {
      storage.addEntity(ArtifactEntity(a.name, a.artifactType, a.outputPath, a.rootElement, a.externalSource, a.allProperties, JavaeeArtifactsSource))
    }
  }

  private object JavaeeArtifactsSource : EntitySource
}

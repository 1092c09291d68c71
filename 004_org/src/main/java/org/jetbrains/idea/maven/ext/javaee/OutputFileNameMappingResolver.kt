package org.jetbrains.idea.maven.ext.javaee

import org.jetbrains.idea.maven.ext.jee.EjbFileNameMapping
import org.jetbrains.idea.maven.model.MavenArtifact

/** File names of packaged dependencies from the Maven plugins' name mappings. */
object OutputFileNameMappingResolver {
  /** Replaces the @{...}@ tokens of an outputFileNameMapping; unknown tokens stay. */
  @JvmStatic
  fun resolveOutputFileNameMapping(mapping: String, artifact: MavenArtifact): String {
    val classifier = artifact.classifier.orEmpty()
    val dashClassifier = if (classifier.isEmpty()) "" else "-$classifier"
    return mapping
      .replace("@{groupId}@", artifact.groupId)
      .replace("@{artifactId}@", artifact.artifactId)
      .replace("@{version}@", artifact.version)
      .replace("@{baseVersion}@", artifact.baseVersion)
      .replace("@{classifier}@", classifier)
      .replace("@{dashClassifier?}@", dashClassifier)
      .replace("@{dashClassifier}@", dashClassifier)
      .replace("@{extension}@", artifact.extension)
      .replace("@{type}@", artifact.type)
  }

  /** The fileNameMapping modes of the ear plugin before 3.0.0. */
  @JvmStatic
  fun resolveLegacyFileNameMapping(fileNameMapping: String, artifact: MavenArtifact, withConflict: Boolean): String =
    EjbFileNameMapping.generateFileName(artifact, fileNameMapping, withConflict)
}

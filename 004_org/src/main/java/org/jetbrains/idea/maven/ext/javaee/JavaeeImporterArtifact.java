/*
 * A mutable copy of one artifact, which JavaeeImporterArtifacts takes from storage or creates new
 * and later writes back as an ArtifactEntity. Its name, type, root element and external source are
 * fixed. The output path and the property map, keyed by provider, can change while the import
 * runs.
 */
package org.jetbrains.idea.maven.ext.javaee;

import com.intellij.openapi.roots.ProjectModelExternalSource;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.elements.CompositePackagingElement;
import java.util.LinkedHashMap;
import java.util.Map;

/** An artifact of the import's artifact model. */
public class JavaeeImporterArtifact {
  private final String name;
  private final ArtifactType artifactType;
  private final CompositePackagingElement<?> rootElement;
  private final ProjectModelExternalSource externalSource;
  private final Map<Object, Object> properties;
  private String outputPath;

  public JavaeeImporterArtifact(String name, ArtifactType artifactType, CompositePackagingElement<?> rootElement,
                                ProjectModelExternalSource externalSource, String outputPath, Map<Object, Object> properties) {
    this.name = name;
    this.artifactType = artifactType;
    this.rootElement = rootElement;
    this.externalSource = externalSource;
    this.outputPath = outputPath;
    // The map is copied, so puts made here do not reach the caller's map, such as an entity's
    // properties; the copy keeps insertion order.
    this.properties = new LinkedHashMap<>(properties);
  }

  public String getName() {
    return name;
  }

  public ArtifactType getArtifactType() {
    return artifactType;
  }

  public CompositePackagingElement<?> getRootElement() {
    return rootElement;
  }

  public ProjectModelExternalSource getExternalSource() {
    return externalSource;
  }

  public String getOutputPath() {
    return outputPath;
  }

  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  /**
   * The lookup is by the provider object itself and returns null when that provider has no entry.
   */
  public Object getProperties(JavaeeArtifactPropertiesProvider provider) {
    return properties.get(provider);
  }

  public void setProperties(JavaeeArtifactPropertiesProvider provider, JavaeeArtifactProperties properties) {
    this.properties.put(provider, properties);
  }

  /**
   * This returns the live map rather than a copy, so changes made through it show in this
   * artifact.
   */
  public Map<Object, Object> getAllProperties() {
    return properties;
  }
}

// Stand-in for the host IDE's Java EE artifact types and the facet-resources layout element.
package com.intellij.javaee.artifact;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.elements.PackagingElement;

public class JavaeeArtifactUtil {
  private static final JavaeeArtifactUtil INSTANCE = new JavaeeArtifactUtil();
  private final ArtifactType explodedEjb = new ArtifactType("exploded-ejb", null);
  private final ArtifactType ejbJar = new ArtifactType("ejb", "jar");
  private final ArtifactType explodedEar = new ArtifactType("exploded-ear", null);
  private final ArtifactType ear = new ArtifactType("ear", "ear");

  public static JavaeeArtifactUtil getInstance() {
    return INSTANCE;
  }

  public ArtifactType getExplodedEjbArtifactType() {
    return explodedEjb;
  }

  public ArtifactType getEjbJarArtifactType() {
    return ejbJar;
  }

  public ArtifactType getExplodedEarArtifactType() {
    return explodedEar;
  }

  public ArtifactType getEarArtifactType() {
    return ear;
  }

  public PackagingElement<?> createFacetResourcesElement(Project project, String moduleName, FacetType<?, ?> facetType, String facetName) {
    return new FacetResourcesElement(moduleName + "/" + facetName);
  }

  public PackagingElement<?> createFacetResourcesElement(Facet<?> facet) {
    return new FacetResourcesElement(facet.getModule().getName() + "/" + facet.getName());
  }

  public boolean isJavaeeApplication(ArtifactType type) {
    return type == ear || type == explodedEar;
  }

  /** The descriptors and resources of a facet in an artifact layout. */
  public static class FacetResourcesElement extends PackagingElement<Object> {
    private final String facet;

    public FacetResourcesElement(String facet) {
      this.facet = facet;
    }

    @Override
    public String toString() {
      return "facet-resources " + facet;
    }
  }
}

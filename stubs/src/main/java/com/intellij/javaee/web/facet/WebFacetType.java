// Stand-in for the host IDE's web facet type ("web", default name "Web").
package com.intellij.javaee.web.facet;

import com.intellij.facet.Facet;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.openapi.module.Module;
import com.intellij.packaging.artifacts.ArtifactType;

public class WebFacetType extends JavaeeFacetType<WebFacet, WebFacetConfiguration> {
  private static final WebFacetType INSTANCE = new WebFacetType();

  private WebFacetType() {
    super(WebFacet.ID, "web", "Web", "WEB-INF/lib");
  }

  public static WebFacetType getInstance() {
    return INSTANCE;
  }

  public String getDefaultUriForDirectory() {
    return "WEB-INF/classes";
  }

  public WebFacetConfiguration createDefaultConfiguration() {
    return new WebFacetConfiguration();
  }

  @Override
  public WebFacet createFacet(Module module, String name, WebFacetConfiguration configuration, Facet<?> underlyingFacet) {
    return new WebFacet(module, name, configuration);
  }

  public ArtifactType getArchiveArtifactType() {
    return WebArtifactUtil.getInstance().getWarArtifactType();
  }

  public ArtifactType getExplodedArtifactType() {
    return WebArtifactUtil.getInstance().getExplodedWarArtifactType();
  }
}

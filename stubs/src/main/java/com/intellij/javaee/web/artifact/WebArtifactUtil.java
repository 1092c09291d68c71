// Stand-in for the host IDE's web artifact types.
package com.intellij.javaee.web.artifact;

import com.intellij.javaee.ui.packaging.ExplodedWarArtifactType;
import com.intellij.javaee.ui.packaging.WebApplicationArtifactType;
import com.intellij.packaging.artifacts.ArtifactType;

public class WebArtifactUtil {
  private static final WebArtifactUtil INSTANCE = new WebArtifactUtil();
  private final ArtifactType explodedWar = new ExplodedWarArtifactType();
  private final ArtifactType war = new WebApplicationArtifactType("war", "war");

  public static WebArtifactUtil getInstance() {
    return INSTANCE;
  }

  public ArtifactType getExplodedWarArtifactType() {
    return explodedWar;
  }

  public ArtifactType getWarArtifactType() {
    return war;
  }

  public boolean isWebApplication(ArtifactType type) {
    return type == war || type == explodedWar;
  }
}

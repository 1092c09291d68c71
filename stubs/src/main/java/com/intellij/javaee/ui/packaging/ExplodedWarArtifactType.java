// Stand-in for the host IDE's exploded web application artifact type.
package com.intellij.javaee.ui.packaging;

public class ExplodedWarArtifactType extends WebApplicationArtifactType {
  public ExplodedWarArtifactType() {
    super("exploded-war", null);
  }
}

// Stand-in for the host IDE's factory of artifact references (a project service).
package com.intellij.packaging.artifacts;

import com.intellij.openapi.project.Project;

public class ArtifactPointerManager {
  public static ArtifactPointerManager getInstance(Project project) {
    return project.getService(ArtifactPointerManager.class);
  }

  public ArtifactPointer createPointer(String name) {
    return () -> name;
  }
}

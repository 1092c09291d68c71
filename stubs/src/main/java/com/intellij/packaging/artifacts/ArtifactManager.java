// Stand-in for the host IDE's project artifacts (a project service).
package com.intellij.packaging.artifacts;

import com.intellij.openapi.project.Project;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import com.intellij.packaging.impl.artifacts.ArtifactImpl;
import java.util.ArrayList;
import java.util.List;

public class ArtifactManager {
  private final Project project;
  private volatile List<Artifact> artifacts = List.of();

  public ArtifactManager(Project project) {
    this.project = project;
  }

  public static ArtifactManager getInstance(Project project) {
    return project.getService(ArtifactManager.class);
  }

  public Artifact findArtifact(String name) {
    return artifacts.stream().filter(a -> a.getName().equals(name)).findFirst().orElse(null);
  }

  public PackagingElementResolvingContext getResolvingContext() {
    return () -> project;
  }

  public ModifiableArtifactModel createModifiableModel() {
    List<Artifact> list = new ArrayList<>(artifacts);
    return new ModifiableArtifactModel() {
      boolean modified;

      @Override
      public ModifiableArtifact addArtifact(String name, ArtifactType type) {
        modified = true;
        // The platform makes the name unique and sets the default output path; here a taken name
        // gives a second artifact of that name, and the output path stays null.
        ArtifactImpl artifact = new ArtifactImpl(name, type, type.createRootElement(name));
        list.add(artifact);
        return artifact;
      }

      /** The artifacts here are edited in place, so the modifiable artifact is the committed one. */
      @Override
      public ModifiableArtifact getOrCreateModifiableArtifact(Artifact artifact) {
        modified = true;
        return (ModifiableArtifact)artifact;
      }

      @Override
      public Artifact getOriginalArtifact(Artifact artifact) {
        return artifact;
      }

      @Override
      public boolean isModified() {
        return modified;
      }

      @Override
      public void commit() {
        artifacts = List.copyOf(list);
      }

      @Override
      public void dispose() {
      }
    };
  }
}

// Stand-in for the host IDE's declared artifact dependency, read from a PSI element of the build file.
package com.android.tools.idea.gradle.dsl.api.dependencies;

import com.android.tools.idea.gradle.dsl.api.ext.ResolvedPropertyModel;
import com.intellij.psi.PsiElement;

public class ArtifactDependencyModel {
  private final String configurationName;
  private final ArtifactDependencySpec spec;
  private final PsiElement psiElement;

  public ArtifactDependencyModel(String configurationName, ArtifactDependencySpec spec, PsiElement psiElement) {
    this.configurationName = configurationName;
    this.spec = spec;
    this.psiElement = psiElement;
  }

  public ResolvedPropertyModel group() {
    return new ResolvedPropertyModel(spec.group());
  }

  public ResolvedPropertyModel name() {
    return new ResolvedPropertyModel(spec.name());
  }

  public ResolvedPropertyModel version() {
    return new ResolvedPropertyModel(spec.version());
  }

  public String configurationName() {
    return configurationName;
  }

  public ArtifactDependencySpec getSpec() {
    return spec;
  }

  public PsiElement getRepresentativeContainedPsiElement() {
    return psiElement;
  }
}

// Stand-in for the host IDE's declared artifact dependency, read from a PSI element of the build file.
package com.android.tools.idea.gradle.dsl.api.dependencies;

import com.android.tools.idea.gradle.dsl.api.ext.ResolvedPropertyModel;
import com.intellij.psi.PsiElement;

public record ArtifactDependencyModel(String configurationName, ArtifactDependencySpec spec, PsiElement representativeContainedPsiElement) {
  public ResolvedPropertyModel group() {
    return new ResolvedPropertyModel(spec.group());
  }

  public ResolvedPropertyModel name() {
    return new ResolvedPropertyModel(spec.name());
  }

  public ResolvedPropertyModel version() {
    return new ResolvedPropertyModel(spec.version());
  }
}

// Stand-in for the host IDE's dependency analysis: for each file, the files it uses.
package com.intellij.packageDependencies;

import com.intellij.psi.PsiFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class DependenciesBuilder {
  private final Map<PsiFile, Set<PsiFile>> dependencies = new LinkedHashMap<>();

  public Map<PsiFile, Set<PsiFile>> getDependencies() {
    return dependencies;
  }
}

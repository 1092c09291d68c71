// Stand-in for the host IDE's forward dependency analysis: a file of the scope uses a class of the
// target scope when its text names the class's qualified name.
package com.intellij.packageDependencies;

import com.intellij.analysis.AnalysisScope;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiShortNamesCache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ForwardDependenciesBuilder extends DependenciesBuilder {
  private final Project project;
  private final AnalysisScope scope;
  private final GlobalSearchScope targetScope;

  public ForwardDependenciesBuilder(Project project, AnalysisScope scope, GlobalSearchScope targetScope) {
    this.project = project;
    this.scope = scope;
    this.targetScope = targetScope;
  }

  public void analyze() {
    List<PsiClass> targets = PsiShortNamesCache.getInstance(project).classesIn(targetScope);
    scope.accept(file -> {
      String text;
      try {
        text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        return true;
      }
      Set<PsiFile> used = new LinkedHashSet<>();
      for (PsiClass target : targets) {
        // A plain text match, so a name in a comment or string, or inside a longer name such as
        // a.Bc for a.B, counts too; the IDE resolves the references instead.
        if (text.contains(target.getQualifiedName()) && target.getContainingFile() != null) used.add(target.getContainingFile());
      }
      if (!used.isEmpty()) getDependencies().put(PsiManager.getInstance(project).findFile(file), used);
      return true;
    });
  }
}

// Stand-in for the host IDE's Java class lookup, over the classes the short-names cache knows.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiShortNamesCache;

public class JavaPsiFacade {
  private final Project project;

  public JavaPsiFacade(Project project) {
    this.project = project;
  }

  public static JavaPsiFacade getInstance(Project project) {
    return project.getService(JavaPsiFacade.class);
  }

  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    return PsiShortNamesCache.getInstance(project).classesIn(scope).stream()
      .filter(c -> qualifiedName.equals(c.getQualifiedName())).findFirst().orElse(null);
  }
}

// Stand-in for the host IDE's index of classes by short name; the host registers each class with the
// module or library that holds it.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PsiShortNamesCache {
  private final Map<Object, List<PsiClass>> classesByOwner = new ConcurrentHashMap<>();

  public static PsiShortNamesCache getInstance(Project project) {
    return project.getService(PsiShortNamesCache.class);
  }

  public void registerClass(Object owner, PsiClass psiClass) {
    classesByOwner.computeIfAbsent(owner, o -> new CopyOnWriteArrayList<>()).add(psiClass);
  }

  public PsiClass[] getClassesByName(String name, GlobalSearchScope scope) {
    return classesIn(scope).stream().filter(c -> name.equals(c.getName())).toArray(PsiClass[]::new);
  }

  public List<PsiClass> classesIn(GlobalSearchScope scope) {
    return classesByOwner.getOrDefault(scope.getOwner(), List.of());
  }
}

// Stand-in for the host IDE's collector of the problems one inspection finds in a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProblemsHolder {
  private final List<Map.Entry<PsiElement, String>> results = new CopyOnWriteArrayList<>();

  public void registerProblem(PsiElement element, String descriptionTemplate) {
    results.add(Map.entry(element, descriptionTemplate));
  }

  public List<Map.Entry<PsiElement, String>> getResults() {
    return results;
  }
}

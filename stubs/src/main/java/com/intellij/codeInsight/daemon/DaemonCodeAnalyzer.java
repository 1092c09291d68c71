// Stand-in for the host IDE's highlighting daemon: records the files whose highlighting was restarted.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DaemonCodeAnalyzer {
  public final List<PsiFile> restarted = new CopyOnWriteArrayList<>();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return project.getService(DaemonCodeAnalyzer.class);
  }

  public void restart(PsiFile file) {
    restarted.add(file);
  }
}

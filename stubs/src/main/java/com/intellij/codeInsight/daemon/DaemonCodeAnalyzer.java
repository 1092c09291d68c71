// Stand-in for the host IDE's background highlighting of a project: counts its restarts.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

public class DaemonCodeAnalyzer {
  private int restarts;

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return project.getService(DaemonCodeAnalyzer.class);
  }

  public synchronized void restart() {
    restarts++;
  }

  public synchronized void restart(com.intellij.psi.PsiFile file) {
    restarts++;
  }

  public synchronized int getRestartCount() {
    return restarts;
  }
}

// Stand-in for the host IDE's found problem with its fixes.
package com.intellij.codeInspection;

public interface CommonProblemDescriptor {
  String getDescriptionTemplate();

  QuickFix<?>[] getFixes();
}

// Stand-in for the host IDE's inspection of a whole scope.
package com.intellij.codeInspection;

import com.intellij.analysis.AnalysisScope;

public abstract class GlobalInspectionTool {
  public boolean isGraphNeeded() {
    return true;
  }

  public void runInspection(AnalysisScope scope, InspectionManager manager, GlobalInspectionContext globalContext,
                            ProblemDescriptionsProcessor problemDescriptionsProcessor) {
  }
}

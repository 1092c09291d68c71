// Stand-in for the host IDE's receiver of the problems of a global inspection.
package com.intellij.codeInspection;

import com.intellij.codeInspection.reference.RefEntity;

public interface ProblemDescriptionsProcessor {
  void addProblemElement(RefEntity refEntity, CommonProblemDescriptor... descriptions);
}

// Stand-in for the host IDE's problem found in a module.
package com.intellij.codeInspection;

import com.intellij.openapi.module.Module;

public interface ModuleProblemDescriptor extends CommonProblemDescriptor {
  Module getModule();
}

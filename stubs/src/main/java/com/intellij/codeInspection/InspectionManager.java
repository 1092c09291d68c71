// Stand-in for the host IDE's factory of problem descriptors.
package com.intellij.codeInspection;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.Objects;

public class InspectionManager {
  public static InspectionManager getInstance(Project project) {
    return project.getService(InspectionManager.class);
  }

  public ModuleProblemDescriptor createProblemDescriptor(String descriptionTemplate, Module module, QuickFix<?>... fixes) {
    QuickFix<?>[] given = fixes == null ? new QuickFix<?>[0] : Arrays.stream(fixes).filter(Objects::nonNull).toArray(QuickFix<?>[]::new);
    return new ModuleProblemDescriptor() {
      @Override
      public Module getModule() {
        return module;
      }

      @Override
      public String getDescriptionTemplate() {
        return descriptionTemplate;
      }

      @Override
      public QuickFix<?>[] getFixes() {
        return given;
      }
    };
  }
}

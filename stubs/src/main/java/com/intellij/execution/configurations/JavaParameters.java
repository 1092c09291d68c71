// Stand-in for the host IDE's parameters of a Java process to start.
package com.intellij.execution.configurations;

public class JavaParameters {
  private final ParametersList vmParameters = new ParametersList();
  private final JavaTargetDependentParameters targetDependentParameters = new JavaTargetDependentParameters();

  public ParametersList getVMParametersList() { return vmParameters; }

  public JavaTargetDependentParameters getTargetDependentParameters() { return targetDependentParameters; }
}

// Stand-in for the host IDE's Java parameters that are resolved for the environment (local
// machine or remote target) the process runs in.
package com.intellij.execution.configurations;

import com.intellij.execution.target.TargetEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JavaTargetDependentParameters {
  private final List<Function<TargetEnvironment, String>> parameters = new ArrayList<>();

  public void addParameter(Function<TargetEnvironment, String> parameter) { parameters.add(parameter); }

  /** Null: the process runs on this machine. */
  public TargetEnvironment getTargetEnvironment() { return null; }

  /** The parameters as they read in the given environment (null: this machine). */
  public List<String> resolve(TargetEnvironment environment) {
    List<String> result = new ArrayList<>();
    for (Function<TargetEnvironment, String> parameter : parameters) result.add(parameter.apply(environment));
    return result;
  }
}

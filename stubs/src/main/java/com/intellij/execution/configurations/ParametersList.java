// Stand-in for the host IDE's list of command-line parameters.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private final List<String> parameters = new ArrayList<>();

  public void add(String parameter) { parameters.add(parameter); }

  public List<String> getList() { return List.copyOf(parameters); }
}

// Stand-in for the host IDE's modules of a project.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;

public class DefaultModulesProvider implements ModulesProvider {
  public DefaultModulesProvider(Project project) {
  }
}

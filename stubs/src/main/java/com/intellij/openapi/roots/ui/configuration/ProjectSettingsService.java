// Stand-in for the host IDE's project settings dialog.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;

public class ProjectSettingsService {
  public static ProjectSettingsService getInstance(Project project) {
    return project.getService(ProjectSettingsService.class);
  }

  public void openLibrary(Library library) {
    // Only prints the name here; the IDE opens its project structure settings at the library.
    System.out.println("open settings of library " + library.getName());
  }
}

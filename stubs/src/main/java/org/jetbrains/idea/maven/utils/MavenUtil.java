// Stand-in for the host IDE's Maven helpers.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.module.Module;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

public class MavenUtil {
  public static boolean isMavenModule(Module module) {
    return MavenProjectsManager.getInstance(module.getProject()).findProject(module) != null;
  }
}

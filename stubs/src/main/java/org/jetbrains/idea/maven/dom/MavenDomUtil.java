// Stand-in for the host IDE's Maven file helpers.
package org.jetbrains.idea.maven.dom;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

public class MavenDomUtil {
  public static boolean isProjectFile(PsiFile file) {
    return "pom.xml".equals(file.getName()) || project(file) != null;
  }

  public static Module findContainingMavenizedModule(PsiFile file) {
    MavenProject project = project(file);
    return project == null ? null : MavenProjectsManager.getInstance(file.getProject()).findModule(project);
  }

  private static MavenProject project(PsiFile file) {
    return file.getVirtualFile() == null ? null : MavenProjectsManager.getInstance(file.getProject()).findProject(file.getVirtualFile());
  }
}

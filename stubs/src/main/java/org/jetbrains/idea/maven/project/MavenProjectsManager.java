// Stand-in for the host Maven support's project service: its import settings and the imported Maven
// projects, each with its module.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps imported projects and their modules in memory. In this stub getNonIgnoredProjects returns
 * every added project, since nothing marks one ignored, unlike IntelliJ, which leaves ignored
 * projects out.
 */
public class MavenProjectsManager {
  private final MavenImportingSettings importingSettings = new MavenImportingSettings();
  private final List<MavenProject> projects = new CopyOnWriteArrayList<>();
  private final Map<MavenProject, Module> modules = new ConcurrentHashMap<>();

  public static MavenProjectsManager getInstance(Project project) {
    return project.getService(MavenProjectsManager.class);
  }

  public MavenImportingSettings getImportingSettings() {
    return importingSettings;
  }

  /** Records an imported project and its module. */
  public void addProject(MavenProject mavenProject, Module module) {
    projects.add(mavenProject);
    if (module != null) modules.put(mavenProject, module);
  }

  public List<MavenProject> getNonIgnoredProjects() {
    return List.copyOf(projects);
  }

  public MavenProject findProject(VirtualFile file) {
    return projects.stream().filter(p -> p.getFile().equals(file)).findFirst().orElse(null);
  }

  public MavenProject findProject(Module module) {
    return projects.stream().filter(p -> module.equals(modules.get(p))).findFirst().orElse(null);
  }

  public Module findModule(MavenProject project) {
    return modules.get(project);
  }
}

// Stand-in for the host IDE's Maven projects of a project, each with its module; filled by the import.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MavenProjectsManager {
  private final List<MavenProject> projects = new CopyOnWriteArrayList<>();
  private final Map<MavenProject, Module> modules = new ConcurrentHashMap<>();

  public static MavenProjectsManager getInstance(Project project) {
    return project.getService(MavenProjectsManager.class);
  }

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

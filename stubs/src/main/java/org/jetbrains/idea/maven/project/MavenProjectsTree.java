// Stand-in for the host Maven support's tree of the projects of an import: a root pom and its
// modules, read recursively.
package org.jetbrains.idea.maven.project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.idea.maven.model.MavenId;

public class MavenProjectsTree {
  private final List<MavenProject> projects = new ArrayList<>();

  public MavenProjectsTree(File rootPom, File localRepository) throws IOException {
    add(rootPom, localRepository);
  }

  private void add(File pom, File localRepository) throws IOException {
    MavenProject project = new MavenProject(pom, localRepository);
    projects.add(project);
    for (String each : project.getModulePaths()) add(new File(new File(project.getDirectory(), each), "pom.xml"), localRepository);
  }

  public List<MavenProject> getProjects() {
    return projects;
  }

  public MavenProject findProject(MavenId id) {
    return projects.stream().filter(p -> p.getMavenId().equals(id)).findFirst().orElse(null);
  }
}

// Stand-in for the host Maven support's manifest Class-Path of a project: the file names of its
// packaged jar dependencies, with the packaging plugin's archive.manifest.classpathPrefix.
package org.jetbrains.idea.maven.utils;

import java.util.stream.Collectors;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;

public final class ManifestBuilder {
  public static String getClasspath(MavenProject project) {
    String prefix = MavenJDOMUtil.findChildValueByPath(
      project.getPluginConfiguration("org.apache.maven.plugins", "maven-" + project.getPackaging() + "-plugin"), "archive.manifest.classpathPrefix", "");
    return project.getDependencies().stream().filter(a -> a.isExportable() && "jar".equals(a.getExtension()))
      .map(a -> prefix + a.getFile().getName()).collect(Collectors.joining(" "));
  }
}

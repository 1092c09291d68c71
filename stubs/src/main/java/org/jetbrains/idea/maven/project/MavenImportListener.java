// Stand-in for the host IDE's listener of finished Maven imports.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.module.Module;
import com.intellij.util.messages.Topic;

import java.util.Collection;
import java.util.List;

public interface MavenImportListener {
  Topic<MavenImportListener> TOPIC = new Topic<>("Maven import finished", MavenImportListener.class);

  default void importFinished(Collection<MavenProject> importedProjects, List<Module> newModules) {
  }
}

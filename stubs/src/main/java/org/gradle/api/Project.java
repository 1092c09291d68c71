// Stand-in for the Gradle API's project of a build.
package org.gradle.api;

import org.gradle.api.tasks.TaskContainer;

import java.util.Set;

public interface Project {
  /** This project and all projects below it. */
  Set<Project> getAllprojects();

  TaskContainer getTasks();
}

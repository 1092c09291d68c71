// Stand-in for the Gradle API's task of a build.
package org.gradle.api;

public interface Task {
  String getName();

  /** The task's path in the build, such as ":app:test". */
  String getPath();
}

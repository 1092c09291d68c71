// Stand-in for the Gradle API's task that runs a Java main class.
package org.gradle.api.tasks;

import org.gradle.api.Task;

public class JavaExec implements Task {
  private final String name;
  private final String path;

  public JavaExec(String name, String path) {
    this.name = name;
    this.path = path;
  }

  @Override
  public String getName() { return name; }

  @Override
  public String getPath() { return path; }
}

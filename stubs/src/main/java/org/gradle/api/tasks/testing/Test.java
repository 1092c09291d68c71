// Stand-in for the Gradle API's task that runs tests in a forked JVM.
package org.gradle.api.tasks.testing;

import org.gradle.api.Task;

public class Test implements Task {
  private final String name;
  private final String path;

  public Test(String name, String path) {
    this.name = name;
    this.path = path;
  }

  @Override
  public String getName() { return name; }

  @Override
  public String getPath() { return path; }
}

// Stand-in for the Gradle API's base of tasks.
package org.gradle.api;

public class DefaultTask implements Task {
  private final String name;
  private final String path;

  public DefaultTask(String name, String path) {
    this.name = name;
    this.path = path;
  }

  @Override
  public String getName() { return name; }

  @Override
  public String getPath() { return path; }
}

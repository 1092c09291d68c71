// Stand-in for the Gradle API's task that runs a Java main class.
package org.gradle.api.tasks;

import org.gradle.api.DefaultTask;

public class JavaExec extends DefaultTask {
  public JavaExec(String name, String path) {
    super(name, path);
  }
}

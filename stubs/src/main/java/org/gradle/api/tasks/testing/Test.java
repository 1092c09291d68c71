// Stand-in for the Gradle API's task that runs tests in a forked JVM.
package org.gradle.api.tasks.testing;

import org.gradle.api.DefaultTask;

public class Test extends DefaultTask {
  public Test(String name, String path) {
    super(name, path);
  }
}

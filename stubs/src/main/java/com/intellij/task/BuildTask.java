// Stand-in for the host IDE's build task.
package com.intellij.task;

public interface BuildTask {
  boolean isIncrementalBuild();
}

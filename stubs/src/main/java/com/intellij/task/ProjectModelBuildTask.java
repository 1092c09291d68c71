// Stand-in for the host IDE's task that builds one part of the project model.
package com.intellij.task;

public interface ProjectModelBuildTask extends BuildTask {
  ProjectModelBuildableElement getBuildableElement();
}

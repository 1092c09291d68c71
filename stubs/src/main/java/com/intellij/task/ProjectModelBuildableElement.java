// Stand-in for the host IDE's part of the project model that can be built (module, artifact).
package com.intellij.task;

public interface ProjectModelBuildableElement {
}

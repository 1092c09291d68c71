// Stand-in for the host IDE's context that resolves layout elements to project parts.
package com.intellij.packaging.elements;

import com.intellij.openapi.project.Project;

public interface PackagingElementResolvingContext {
  Project getProject();
}

// Stand-in for the host IDE's build system a project part was imported from.
package com.intellij.openapi.roots;

public interface ProjectModelExternalSource {
}

// Stand-in for the host IDE's imported library.
package com.intellij.openapi.externalSystem.model.project;

public record LibraryData(String groupId, String artifactId, String version) {
}

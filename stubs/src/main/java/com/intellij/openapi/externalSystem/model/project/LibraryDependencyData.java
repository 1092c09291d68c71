// Stand-in for the host IDE's imported dependency of a module on a library.
package com.intellij.openapi.externalSystem.model.project;

public record LibraryDependencyData(LibraryData target) {
}

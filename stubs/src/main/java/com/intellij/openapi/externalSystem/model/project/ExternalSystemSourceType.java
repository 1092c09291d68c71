// Stand-in for the host IDE's kinds of source folders of an imported module.
package com.intellij.openapi.externalSystem.model.project;

public enum ExternalSystemSourceType {
  SOURCE, TEST, RESOURCE, TEST_RESOURCE, EXCLUDED
}

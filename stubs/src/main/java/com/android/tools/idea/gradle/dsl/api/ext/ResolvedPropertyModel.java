// Stand-in for the host IDE's resolved value of a build-file property.
package com.android.tools.idea.gradle.dsl.api.ext;

public class ResolvedPropertyModel {
  private final String value;

  public ResolvedPropertyModel(String value) {
    this.value = value;
  }

  public String valueAsString() {
    return value;
  }
}

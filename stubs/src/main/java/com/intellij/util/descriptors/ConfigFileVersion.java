// Stand-in for the host IDE's descriptor version with its template text.
package com.intellij.util.descriptors;

public class ConfigFileVersion {
  private final String name;
  private final String template;

  public ConfigFileVersion(String name, String template) {
    this.name = name;
    this.template = template;
  }

  public String getName() {
    return name;
  }

  public String getTemplate() {
    return template;
  }
}

// Stand-in for the host IDE's file attached to an error report.
package com.intellij.openapi.diagnostic;

import java.nio.file.Path;

public class Attachment {
  private final String name;
  private final Path path;
  private final String displayText;
  private boolean included;

  public Attachment(String name, Path path, String displayText) {
    this.name = name;
    this.path = path;
    this.displayText = displayText;
  }

  public Path getPath() { return path; }

  public boolean isIncluded() { return included; }

  public void setIncluded(boolean included) { this.included = included; }

  @Override
  public String toString() {
    return name + " (" + displayText + "): " + path + (included ? ", included" : "");
  }
}

// Stand-in for the Gradle import model's resource of a war: a file or folder and where it goes.
package org.jetbrains.plugins.gradle.model.data;

import java.io.File;
import java.io.Serializable;

public class WebResource implements Serializable {
  private final WarDirectory warDirectory;
  private final String warRelativePath;
  private final File file;

  public WebResource(WarDirectory warDirectory, String warRelativePath, File file) {
    this.warDirectory = warDirectory;
    this.warRelativePath = warRelativePath;
    this.file = file;
  }

  public WarDirectory getWarDirectory() { return warDirectory; }

  public String getWarRelativePath() { return warRelativePath; }

  public File getFile() { return file; }
}

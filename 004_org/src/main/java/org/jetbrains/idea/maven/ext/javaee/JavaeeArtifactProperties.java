/*
 * Holds the packaging, module name and two flags that the import records on a Java EE artifact;
 * JavaeeImporterArtifact stores one per provider.
 */
package org.jetbrains.idea.maven.ext.javaee;

/** What the import records on a Java EE artifact. */
public class JavaeeArtifactProperties {
  private String packaging;
  private String moduleName;
  private boolean exploded;
  /**
   * Like exploded, false until set.
   */
  private boolean unpackNestedArchives;

  public void setPackaging(String packaging) {
    this.packaging = packaging;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public void setExploded(boolean exploded) {
    this.exploded = exploded;
  }

  public boolean getUnpackNestedArchives() {
    return unpackNestedArchives;
  }

  public void setUnpackNestedArchives(boolean unpackNestedArchives) {
    this.unpackNestedArchives = unpackNestedArchives;
  }
}

package org.jetbrains.idea.maven.ext.javaee;

/** What the import records on a Java EE artifact. */
public class JavaeeArtifactProperties {
  private String packaging;
  private String moduleName;
  private boolean exploded;
  private boolean unpackNestedArchives;

  public String getPackaging() {
    return packaging;
  }

  public void setPackaging(String packaging) {
    this.packaging = packaging;
  }

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public boolean isExploded() {
    return exploded;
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

  @Override
  public String toString() {
    return "packaging=" + packaging + " module=" + moduleName + " exploded=" + exploded + " unpackNestedArchives=" + unpackNestedArchives;
  }
}

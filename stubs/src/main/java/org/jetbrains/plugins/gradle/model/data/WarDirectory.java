// Stand-in for the Gradle import model's target folder of a war resource; any path other than the
// known ones is a custom folder.
package org.jetbrains.plugins.gradle.model.data;

import java.io.Serializable;

/**
 * fromPath trims edge slashes and adds one leading slash, so "WEB-INF/" gives WEB_INF and "" gives
 * WAR_ROOT. Any other path becomes a custom directory that equals another with the same path.
 */
public final class WarDirectory implements Serializable {
  public static final WarDirectory WAR_ROOT = new WarDirectory("/");
  public static final WarDirectory META_INF = new WarDirectory("/META-INF");
  public static final WarDirectory WEB_INF = new WarDirectory("/WEB-INF");
  public static final WarDirectory WEB_INF_LIB = new WarDirectory("/WEB-INF/lib");
  public static final WarDirectory WEB_INF_CLASSES = new WarDirectory("/WEB-INF/classes");
  private static final WarDirectory[] KNOWN = {WAR_ROOT, META_INF, WEB_INF, WEB_INF_LIB, WEB_INF_CLASSES};
  private final String relativePath;

  private WarDirectory(String relativePath) {
    this.relativePath = relativePath;
  }

  public static WarDirectory fromPath(String path) {
    String normalized = "/" + path.replaceAll("^/+|/+$", "");
    for (WarDirectory known : KNOWN) if (known.relativePath.equals(normalized)) return known;
    return new WarDirectory(normalized);
  }

  public String getRelativePath() { return relativePath; }

  public boolean isCustomDirectory() {
    for (WarDirectory known : KNOWN) if (known.relativePath.equals(relativePath)) return false;
    return true;
  }

  @Override
  public boolean equals(Object o) { return o instanceof WarDirectory && ((WarDirectory)o).relativePath.equals(relativePath); }

  @Override
  public int hashCode() { return relativePath.hashCode(); }
}

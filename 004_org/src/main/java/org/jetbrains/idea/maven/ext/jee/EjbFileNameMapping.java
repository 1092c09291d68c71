/*
 * Builds the file name for a Maven artifact according to a mapping mode string. The public method
 * chooses whether the version and group appear, and the private builder joins the group, artifact
 * id, base version, classifier and extension.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifact;

public class EjbFileNameMapping {
  @NotNull
  private static String generateFileName(MavenArtifact artifact, boolean includeVersion, boolean includeGroup) {
    String extension = artifact.getExtension();
    StringBuilder buffer = new StringBuilder(128);
    if (includeGroup && StringUtil.isNotEmpty(artifact.getGroupId()))
      buffer.append(artifact.getGroupId()).append("-");
    buffer.append(artifact.getArtifactId());
    if (includeVersion) {
      buffer.append('-').append(artifact.getBaseVersion());
    }
    if (!StringUtil.isEmpty(artifact.getClassifier())) {
      buffer.append('-').append(artifact.getClassifier());
    }
    if (!StringUtil.isEmpty(extension)) {
      buffer.append('.').append(extension);
    }
    return buffer.toString();
  }

  @NotNull
  public static String generateFileName(MavenArtifact artifact, @Nullable final String fileNameMapping, boolean forceUseAutoSymbol) {
    if ("full".equals(fileNameMapping)) {
      // Dots in the group become dashes, so group org.x gives org-x-a-1.0.jar, whatever
      // forceUseAutoSymbol says.
      String group = artifact.getGroupId().replace('.', '-');
      return group + "-" + generateFileName(artifact, true, false);
    } else {
      if ("no-version".equals(fileNameMapping)) {
        return generateFileName(artifact, false, forceUseAutoSymbol);
      }
      else if ("no-version-for-ejb".equals(fileNameMapping)) {
        // Only the type ejb loses its version; every other type keeps it.
        boolean isEjb = "ejb".equals(artifact.getType());
        return generateFileName(artifact, !isEjb, forceUseAutoSymbol);
      }
      else {
        // Null or unrecognised modes keep the version.
        return generateFileName(artifact, true, forceUseAutoSymbol);
      }
    }
  }
}

// Stand-in for the host IDE's manifests of artifacts being edited.
package com.intellij.openapi.roots.ui.configuration.artifacts;

import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import com.intellij.packaging.impl.elements.FileCopyPackagingElement;
import com.intellij.packaging.impl.elements.ManifestFileUtil;
import com.intellij.packaging.ui.ManifestFileConfiguration;

public class ManifestFilesInfo {
  /** The settings of the root's META-INF/MANIFEST.MF file copy, or null without one. */
  public ManifestFileConfiguration getManifestFile(CompositePackagingElement<?> root, ArtifactType artifactType,
                                                   PackagingElementResolvingContext context) {
    CompositePackagingElement<?> metaInf = root.findCompositeChild(ManifestFileUtil.MANIFEST_DIR_NAME);
    if (metaInf == null) return null;
    boolean hasManifest = metaInf.getChildren().stream()
      .anyMatch(e -> e instanceof FileCopyPackagingElement f && ManifestFileUtil.MANIFEST_FILE_NAME.equals(f.getName()));
    // The configuration comes back empty, without the main class or class path that the IDE reads
    // from the manifest file.
    return hasManifest ? new ManifestFileConfiguration() : null;
  }
}

// Stand-in for the host IDE's manifest helpers.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import java.util.ArrayList;
import java.util.List;

public final class ManifestFileUtil {
  public static final String MANIFEST_DIR_NAME = "META-INF";
  public static final String MANIFEST_FILE_NAME = "MANIFEST.MF";

  /** Paths of the archives and copied files in the elements, relative to the elements' root. */
  public static List<String> getClasspathForElements(List<PackagingElement<?>> elements, PackagingElementResolvingContext context,
                                                     ArtifactType artifactType) {
    List<String> result = new ArrayList<>();
    // Library and artifact references add nothing here; the platform first replaces them with the
    // files they stand for.
    for (PackagingElement<?> each : elements) collect(each, "", result);
    return result;
  }

  private static void collect(PackagingElement<?> element, String path, List<String> result) {
    if (element instanceof ArchivePackagingElement archive) result.add(path + archive.getName());
    else if (element instanceof FileCopyPackagingElement file) result.add(path + file.getName());
    else if (element instanceof CompositePackagingElement<?> dir) {
      for (PackagingElement<?> child : dir.getChildren()) collect(child, path + dir.getName() + "/", result);
    }
  }
}

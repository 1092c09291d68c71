// Stand-in for the host build model's expansion of a Java EE facet's resources.
package org.jetbrains.jps.javaee.model.impl;

import org.jetbrains.jps.javaee.model.JpsJavaeeExtension;
import org.jetbrains.jps.model.artifact.elements.JpsFileCopyPackagingElement;
import org.jetbrains.jps.model.artifact.elements.JpsPackagingElement;

import java.util.List;

public final class JpsJavaeeFacetResourcesPackagingElementImpl {
  /** Adds a copy of each descriptor file of the extension into its output directory. */
  public static void addElementsForConfigFiles(JpsJavaeeExtension extension, List<JpsPackagingElement> result) {
    for (JpsJavaeeExtension.Descriptor descriptor : extension.getDescriptors()) {
      result.add(new JpsFileCopyPackagingElement(descriptor.path(), descriptor.outputDirectory()));
    }
  }
}

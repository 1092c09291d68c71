// Stand-in for the host build model's Java EE facet data of a module: its descriptor files.
package org.jetbrains.jps.javaee.model;

import org.jetbrains.jps.model.JpsElement;

import java.util.List;

public interface JpsJavaeeExtension extends JpsElement {
  List<Descriptor> getDescriptors();

  /** A descriptor file and the artifact directory it goes to, e.g. META-INF. */
  record Descriptor(String path, String outputDirectory) {
  }
}

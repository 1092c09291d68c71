// Stand-in for the host build model's copy of one file into a directory of an artifact.
package org.jetbrains.jps.model.artifact.elements;

public record JpsFileCopyPackagingElement(String filePath, String outputDirectory) implements JpsPackagingElement {
  @Override
  public String toString() {
    return "file-copy " + filePath + " -> " + outputDirectory;
  }
}

// Stand-in for the host IDE's Maven project: coordinates and dependencies read from its pom.xml;
// the resolved tree is the direct dependencies unless the host hands in a fuller one.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenId;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MavenProject {
  private final VirtualFile file;
  private final MavenId mavenId;
  private volatile List<MavenArtifactNode> dependencyTree = new ArrayList<>();

  public MavenProject(VirtualFile file) {
    this.file = file;
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toNioPath().toFile()).getDocumentElement();
      Element parent = child(root, "parent");
      mavenId = new MavenId(text(root, "groupId", parent), text(root, "artifactId", null), text(root, "version", parent));
      Element dependencies = child(root, "dependencies");
      for (Element dependency : children(dependencies, "dependency")) {
        MavenArtifact artifact = new MavenArtifact(text(dependency, "groupId", null), text(dependency, "artifactId", null), text(dependency, "version", null));
        dependencyTree.add(new MavenArtifactNode(artifact, List.of()));
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file.getPath(), e);
    }
  }

  public VirtualFile getFile() {
    return file;
  }

  public MavenId getMavenId() {
    return mavenId;
  }

  public String getDisplayName() {
    return mavenId.artifactId();
  }

  public List<MavenArtifactNode> getDependencyTree() {
    return dependencyTree;
  }

  public void setDependencyTree(List<MavenArtifactNode> dependencyTree) {
    this.dependencyTree = dependencyTree;
  }

  /** Every resolved artifact, transitive ones included. */
  public List<MavenArtifact> getDependencies() {
    Set<MavenArtifact> result = new LinkedHashSet<>();
    collect(dependencyTree, result);
    return new ArrayList<>(result);
  }

  private static void collect(List<MavenArtifactNode> nodes, Set<MavenArtifact> result) {
    for (MavenArtifactNode node : nodes) {
      if (result.add(node.getArtifact())) collect(node.getDependencies(), result);
    }
  }

  private static List<Element> children(Element element, String name) {
    List<Element> result = new ArrayList<>();
    if (element == null) return result;
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && name.equals(node.getNodeName())) result.add((Element)node);
    }
    return result;
  }

  private static Element child(Element element, String name) {
    List<Element> found = children(element, name);
    return found.isEmpty() ? null : found.get(0);
  }

  private static String text(Element element, String name, Element fallback) {
    Element found = child(element, name);
    if (found == null) return fallback == null ? null : text(fallback, name, null);
    return found.getTextContent().trim();
  }
}

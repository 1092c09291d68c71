// Stand-in for the host Maven support's project model, read from a real pom.xml with org.jdom:
// coordinates (with the parent's as defaults), packaging, folders, final name, direct
// dependencies, build plugins with their configuration, and modules. ${...} takes the pom's
// properties and project.groupId/artifactId/version/build.directory, basedir.
package org.jetbrains.idea.maven.project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.model.MavenPlugin;

/**
 * Unlike the host, which takes Maven's effective model, this stub reads only this pom. Nothing is
 * inherited from the parent pom except the groupId and version defaults. No profiles or
 * dependencyManagement apply, so a dependency without a version element gets a null version.
 */
public class MavenProject {
  private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)}");
  private final File file;
  private final Map<String, String> properties = new HashMap<>();
  private final MavenId mavenId;
  private final String packaging;
  private final String buildDirectory;
  private final String finalName;
  private final List<MavenArtifact> dependencies = new ArrayList<>();
  private final List<MavenPlugin> plugins = new ArrayList<>();
  private final List<String> modules = new ArrayList<>();
  private volatile List<MavenArtifactNode> dependencyTree;

  /** Reads the pom; dependency files are looked up in the local repository folder. */
  public MavenProject(File pomFile, File localRepository) throws IOException {
    file = pomFile.getAbsoluteFile();
    Element pom;
    try {
      Document document = new SAXBuilder().build(file);
      pom = document.getRootElement();
    }
    catch (JDOMException e) {
      throw new IOException("Cannot read " + pomFile + ": " + e.getMessage(), e);
    }
    stripNamespace(pom);
    Element parent = pom.getChild("parent");
    Element props = pom.getChild("properties");
    // Property values are stored as written, so a value such as ${other} inside a property is not
    // expanded when that property is used, unlike Maven, which resolves properties recursively.
    if (props != null) for (Object each : props.getChildren()) properties.put(((Element)each).getName(), ((Element)each).getTextTrim());
    String groupId = text(pom, "groupId", text(parent, "groupId", null));
    String artifactId = text(pom, "artifactId", null);
    String version = text(pom, "version", text(parent, "version", null));
    mavenId = new MavenId(groupId, artifactId, version);
    properties.put("project.groupId", groupId);
    properties.put("project.artifactId", artifactId);
    properties.put("project.version", version);
    properties.put("basedir", getDirectory());
    properties.put("project.basedir", getDirectory());
    packaging = text(pom, "packaging", "jar");
    Element build = pom.getChild("build");
    String dir = text(build, "directory", "target");
    buildDirectory = new File(dir).isAbsolute() ? dir : getDirectory() + "/" + dir;
    properties.put("project.build.directory", buildDirectory);
    finalName = text(build, "finalName", artifactId + "-" + version);
    for (Element each : children(pom.getChild("dependencies"), "dependency")) {
      dependencies.add(new MavenArtifact(text(each, "groupId", null), text(each, "artifactId", null), text(each, "version", null),
                                         text(each, "type", "jar"), text(each, "classifier", null), text(each, "scope", "compile"),
                                         localRepository));
    }
    // Only plugins declared under this pom's build plugins are seen. pluginManagement, inherited
    // plugins and Maven's default lifecycle plugins, all of which the effective model holds, are
    // left out, so findPlugin gives null for a compiler plugin that is not declared here.
    for (Element each : children(build == null ? null : build.getChild("plugins"), "plugin")) {
      List<MavenPlugin.Execution> executions = new ArrayList<>();
      for (Element execution : children(each.getChild("executions"), "execution")) {
        executions.add(new MavenPlugin.Execution(text(execution, "id", "default"), text(execution, "phase", null)));
      }
      Element configuration = each.getChild("configuration");
      if (configuration != null) interpolate(configuration = (Element)configuration.clone());
      plugins.add(new MavenPlugin(text(each, "groupId", "org.apache.maven.plugins"), text(each, "artifactId", null),
                                  text(each, "version", null), configuration, executions));
    }
    for (Element each : children(pom.getChild("modules"), "module")) modules.add(each.getTextTrim());
  }

  private static void stripNamespace(Element element) {
    element.setNamespace(Namespace.NO_NAMESPACE);
    for (Object child : element.getChildren()) stripNamespace((Element)child);
  }

  @SuppressWarnings("unchecked")
  private static List<Element> children(Element element, String name) {
    return element == null ? List.of() : element.getChildren(name);
  }

  private String text(Element parent, String name, String defaultValue) {
    String value = parent == null ? null : parent.getChildTextTrim(name);
    return value == null || value.isEmpty() ? defaultValue : interpolate(value);
  }

  private String interpolate(String value) {
    Matcher m = PROPERTY.matcher(value);
    StringBuilder result = new StringBuilder();
    while (m.find()) m.appendReplacement(result, Matcher.quoteReplacement(properties.getOrDefault(m.group(1), m.group())));
    return m.appendTail(result).toString();
  }

  private void interpolate(Element element) {
    for (Object each : element.getContent()) {
      if (each instanceof Text text) text.setText(interpolate(text.getText()));
      else if (each instanceof Element child) interpolate(child);
    }
  }

  public VirtualFile getFile() {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public String getDisplayName() {
    return mavenId.getArtifactId();
  }

  /** The resolved dependency tree; the direct dependencies until the host resolves it. */
  public List<MavenArtifactNode> getDependencyTree() {
    return dependencyTree != null ? dependencyTree : dependencies.stream().map(a -> new MavenArtifactNode(a, List.of())).toList();
  }

  public void setDependencyTree(List<MavenArtifactNode> dependencyTree) {
    this.dependencyTree = dependencyTree;
  }

  public MavenId getMavenId() {
    return mavenId;
  }

  public String getPackaging() {
    return packaging;
  }

  /** The pom's folder, with "/" separators. */
  public String getDirectory() {
    return file.getParent().replace('\\', '/');
  }

  public String getBuildDirectory() {
    return buildDirectory;
  }

  public String getFinalName() {
    return finalName;
  }

  /** The direct dependencies, or every resolved one (transitive too) once the tree is resolved. */
  public List<MavenArtifact> getDependencies() {
    if (dependencyTree == null) return dependencies;
    Set<MavenArtifact> result = new LinkedHashSet<>();
    collect(dependencyTree, result);
    return new ArrayList<>(result);
  }

  private static void collect(List<MavenArtifactNode> nodes, Set<MavenArtifact> result) {
    for (MavenArtifactNode node : nodes) {
      if (result.add(node.artifact())) collect(node.dependencies(), result);
    }
  }

  public List<String> getModulePaths() {
    return modules;
  }

  public MavenPlugin findPlugin(String groupId, String artifactId) {
    return plugins.stream().filter(p -> p.getGroupId().equals(groupId) && p.getArtifactId().equals(artifactId)).findFirst().orElse(null);
  }

  public Element getPluginConfiguration(String groupId, String artifactId) {
    MavenPlugin plugin = findPlugin(groupId, artifactId);
    return plugin == null ? null : plugin.getConfigurationElement();
  }

  @Override
  public String toString() {
    return mavenId.toString();
  }
}

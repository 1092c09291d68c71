// Stand-in for the Gradle import model's war task: web app folder, resources, descriptor,
// classpath and manifest.
package org.jetbrains.plugins.gradle.model.data;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class War implements Serializable {
  private final String name;
  private final File webAppDir;
  private final List<WebResource> webResources = new ArrayList<>();
  private final List<File> classpath = new ArrayList<>();
  private File webXml;
  private String manifestContent;

  public War(String name, File webAppDir) {
    this.name = name;
    this.webAppDir = webAppDir;
  }

  public String getName() { return name; }

  public File getWebAppDir() { return webAppDir; }

  public List<WebResource> getWebResources() { return webResources; }

  /** The descriptor the war task names, or null for the web app's WEB-INF/web.xml. */
  public File getWebXml() { return webXml; }

  public void setWebXml(File webXml) { this.webXml = webXml; }

  public Collection<File> getClasspath() { return classpath; }

  public String getManifestContent() { return manifestContent; }

  public void setManifestContent(String manifestContent) { this.manifestContent = manifestContent; }
}

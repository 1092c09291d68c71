// Stand-in for the host Maven support's build plugin with its configuration and executions.
package org.jetbrains.idea.maven.model;

import java.util.List;
import org.jdom.Element;

public class MavenPlugin {
  private final String groupId;
  private final String artifactId;
  private final String version;
  private final Element configuration;
  private final List<Execution> executions;

  public MavenPlugin(String groupId, String artifactId, String version, Element configuration, List<Execution> executions) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.configuration = configuration;
    this.executions = executions;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public Element getConfigurationElement() {
    return configuration;
  }

  public List<Execution> getExecutions() {
    return executions;
  }

  /**
   * Unlike the host's execution, this record carries no goals and no configuration of its own.
   */
  public record Execution(String executionId, String phase) {
    public String getExecutionId() {
      return executionId;
    }

    public String getPhase() {
      return phase;
    }
  }
}

// Stand-in for the host IDE's support of one application server.
package com.intellij.javaee.appServers.integration;

public record AppServerIntegration(String presentableName) {
  public String getPresentableName() {
    return presentableName;
  }
}

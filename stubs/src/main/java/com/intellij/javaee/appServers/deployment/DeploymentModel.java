// Stand-in for the host IDE's deployment of one artifact to an application server.
package com.intellij.javaee.appServers.deployment;

public interface DeploymentModel {
}

// Stand-in for the host IDE's application-server run configuration.
package com.intellij.javaee.appServers.run.configuration;

import com.intellij.javaee.appServers.deployment.DeploymentModel;

import java.util.List;

public interface CommonModel {
  List<? extends DeploymentModel> getDeploymentModels();
}

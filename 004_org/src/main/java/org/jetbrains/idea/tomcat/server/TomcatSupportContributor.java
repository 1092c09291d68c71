/*
 * Sets the URL that a Tomcat local run configuration opens from its first deployment's context
 * path, and otherwise defers to the inherited setup.
 */
package org.jetbrains.idea.tomcat.server;

import com.intellij.javaee.appServers.deployment.DeploymentModel;
import com.intellij.javaee.appServers.supportProvider.AppServerSupportContributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.tomcat.TomcatDeploymentModelBase;

public class TomcatSupportContributor extends AppServerSupportContributor<TomcatLocalModel> {
  protected TomcatSupportContributor() {
    super(TomcatLocalModel.class);
  }

  @Override
  protected void performSetup(@NotNull final TomcatLocalModel serverModel, @NotNull final SetupSubject setupSubject) {
    // Only the first deployment's context path decides the URL to open
    for (DeploymentModel deploymentModel : setupSubject.getRunConfig().getDeploymentModels()) {
      // The cast expects each deployment model to be a TomcatDeploymentModelBase and throws
      // ClassCastException otherwise.
      final String ctx = ((TomcatDeploymentModelBase)deploymentModel).getContextPath();
      setUrlToOpen(setupSubject, ctx);
      return;
    }

    // Reached only when the run configuration has no deployment models.
    super.performSetup(serverModel, setupSubject);
  }
}

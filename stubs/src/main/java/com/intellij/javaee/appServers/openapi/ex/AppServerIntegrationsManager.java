// Stand-in for the host IDE's application servers support (registered in EP_NAME; absent when
// nothing is registered).
package com.intellij.javaee.appServers.openapi.ex;

import com.intellij.javaee.appServers.integration.AppServerIntegration;
import com.intellij.openapi.extensions.ExtensionPointName;
import java.util.List;

public class AppServerIntegrationsManager {
  public static final ExtensionPointName<AppServerIntegrationsManager> EP_NAME = ExtensionPointName.create("com.intellij.javaee.appServerIntegrationsManager");
  private final List<AppServerIntegration> integrations;

  public AppServerIntegrationsManager(List<AppServerIntegration> integrations) {
    this.integrations = integrations;
  }

  public static AppServerIntegrationsManager getInstance() {
    // The IDE gets this manager as an application service, not from an extension point.
    return EP_NAME.findFirstSafe(m -> true);
  }

  public List<AppServerIntegration> getAllIntegrations() {
    return integrations;
  }
}

// Stand-in for the host IDE's app-server settings of web facets (registered in EP_NAME; absent when
// nothing is registered).
package com.intellij.javaee.appServers.facet;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;

public abstract class AppServerWebFacetSettingsService {
  public static final ExtensionPointName<AppServerWebFacetSettingsService> EP_NAME = ExtensionPointName.create("com.intellij.javaee.appServerWebFacetSettingsService");

  public static AppServerWebFacetSettingsService getInstance() {
    return EP_NAME.findFirstSafe(s -> true);
  }

  public abstract void setupAdditionalSettings(Project project, String externalSystemId, ModifiableArtifactModel artifactModel);
}

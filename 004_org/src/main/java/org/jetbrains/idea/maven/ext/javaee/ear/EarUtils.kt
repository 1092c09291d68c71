/*
 * Finds the jboss-app.xml descriptor kind that the application facet registers for the first
 * app-server integration whose name contains JBoss, ignoring case.
 */
package org.jetbrains.idea.maven.ext.javaee.ear

import com.intellij.javaee.appServers.openapi.ex.AppServerIntegrationsManager
import com.intellij.javaee.application.facet.JavaeeApplicationFacetType
import com.intellij.javaee.facet.DescriptorMetaDataRegistry
import com.intellij.util.descriptors.ConfigFileMetaData

object EarUtils {
  /** The jboss-app.xml descriptor kind of the JBoss integration, when there is one. */
  @JvmStatic
  fun findJBossAppDescriptorMetaData(): ConfigFileMetaData? {
    val manager = AppServerIntegrationsManager.getInstance() ?: return null
    // When several integrations match, the first in the manager's order wins; when none matches,
    // the result is null.
    val jboss = manager.allIntegrations.firstOrNull { it.presentableName.contains("JBoss", ignoreCase = true) } ?: return null
    // The result is also null when that integration has no jboss-app.xml kind.
    return DescriptorMetaDataRegistry.getInstance().getProvider(JavaeeApplicationFacetType.getInstance().id).getMetaData(jboss)
      .firstOrNull { it.fileName == "jboss-app.xml" }
  }
}

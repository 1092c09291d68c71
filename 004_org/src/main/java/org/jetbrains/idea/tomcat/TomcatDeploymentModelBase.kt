package org.jetbrains.idea.tomcat

import com.intellij.javaee.appServers.deployment.DeploymentModel

/**
 * One deployment to Tomcat, served under its web context path such as "/shop".
 */
open class TomcatDeploymentModelBase(val contextPath: String) : DeploymentModel

package org.jetbrains.idea.tomcat.server

/**
 * The run model of a Tomcat server started on this machine; its setup contributor opens the first
 * deployment's context.
 */
class TomcatLocalModel

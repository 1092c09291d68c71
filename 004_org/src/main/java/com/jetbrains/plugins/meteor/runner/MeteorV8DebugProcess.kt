/*
 * Debugs a V8 target by reusing the base Node.js debug process and overriding only how source-map
 * resolvers are built. Resolver creation first asks the attached file finder for a Meteor-specific
 * resolver and, when that returns null, defers to the inherited implementation.
 */
package com.jetbrains.plugins.meteor.runner

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.nodeJs.NodeJsDebugProcessBase
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.debugger.sourcemap.SourceResolver

class MeteorV8DebugProcess(
    session: XDebugSession,
    connection: RemoteVmConnection<Vm>,
    finder: DebuggableFileFinder,
    executionResult: ExecutionResult?
) : NodeJsDebugProcessBase(session, connection, finder, true, executionResult) {

  override fun createSourceMapSourceResolver(
      sourceUrls: List<String>,
      sourceContents: List<String>?,
      baseUrl: Url,
      baseUrlIsFile: Boolean,
      script: Script?,
      resolveFileBySourceUrl: Boolean
  ): SourceResolver {
    // The finder given to the constructor must be a MeteorFileFinder; any other finder makes this
    // cast throw ClassCastException once a source map is resolved.
    val projectFinder = finder as MeteorFileFinder
    val project = session.project
    // baseUrlIsFile and resolveFileBySourceUrl are not passed here; they only affect the inherited
    // fallback resolver.
    var resolver = projectFinder.createMeteorSourceMapSourceResolver(sourceUrls, sourceContents, baseUrl, script, project)
    // fall back to the default resolver when the Meteor finder has none
    if (resolver == null)
      resolver = super.createSourceMapSourceResolver(sourceUrls, sourceContents, baseUrl, baseUrlIsFile, script, resolveFileBySourceUrl)
    return resolver
  }

}

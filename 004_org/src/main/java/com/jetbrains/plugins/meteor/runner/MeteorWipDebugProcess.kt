/*
 * Debugs a Meteor app through the inherited Node.js Chrome debug process and changes only how
 * source maps are resolved. For each source map, the Meteor file finder is asked for a resolver
 * first, and the parent's resolver is built only when that finder returns null.
 */
package com.jetbrains.plugins.meteor.runner

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.nodeJs.NodeChromeDebugProcess
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.debugger.sourcemap.SourceResolver
import org.jetbrains.wip.WipVm

class MeteorWipDebugProcess : NodeChromeDebugProcess {

    override fun createSourceMapSourceResolver(
            sourceUrls: MutableList<String>,
            sourceContents: MutableList<String>?,
            baseUrl: Url,
            baseUrlIsFile: Boolean,
            script: Script?,
            resolveFileBySourceUrl: Boolean): SourceResolver {
        // The finder given to the constructor must be a MeteorFileFinder, or this cast throws.
        var sourceResolver = (finder as MeteorFileFinder)
                .createMeteorSourceMapSourceResolver(sourceUrls, sourceContents, baseUrl, script, session.getProject())
        // baseUrlIsFile and resolveFileBySourceUrl matter only on this fallback path.
        if (sourceResolver == null) {
            sourceResolver = super.createSourceMapSourceResolver(
                    sourceUrls, sourceContents, baseUrl, baseUrlIsFile, script, resolveFileBySourceUrl)
        }
        return sourceResolver
    }

    /**
     * executionResult may be left out and then defaults to null.
     */
    constructor(session: XDebugSession,
                finder: DebuggableFileFinder,
                connection: RemoteVmConnection<out WipVm?>,
                executionResult: ExecutionResult? = null) : super(session, finder, connection, executionResult)
}

// Stand-in for the host IDE's Node.js debug process over the Chrome protocol.
package com.jetbrains.nodeJs;

import com.intellij.execution.ExecutionResult;
import com.intellij.javascript.debugger.DebuggableFileFinder;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.connection.RemoteVmConnection;
import org.jetbrains.wip.WipVm;

public class NodeChromeDebugProcess extends JavaScriptDebugProcess {
  public NodeChromeDebugProcess(XDebugSession session, DebuggableFileFinder finder, RemoteVmConnection<? extends WipVm> connection,
                                @Nullable ExecutionResult executionResult) {
    super(session, finder, connection, executionResult);
  }
}

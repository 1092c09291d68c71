// Stand-in for the host IDE's Node.js debug process over the V8 protocol.
package com.jetbrains.nodeJs;

import com.intellij.execution.ExecutionResult;
import com.intellij.javascript.debugger.DebuggableFileFinder;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Vm;
import org.jetbrains.debugger.connection.RemoteVmConnection;

public class NodeJsDebugProcessBase extends JavaScriptDebugProcess {
  public NodeJsDebugProcessBase(XDebugSession session, RemoteVmConnection<? extends Vm> connection, DebuggableFileFinder finder,
                                boolean nodeDebugger, @Nullable ExecutionResult executionResult) {
    super(session, finder, connection, executionResult);
  }
}

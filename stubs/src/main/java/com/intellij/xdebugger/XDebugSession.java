// Stand-in for the host IDE's debugging session.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;

public interface XDebugSession {
  Project getProject();
}

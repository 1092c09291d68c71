// Stand-in for the host IDE's choice of thread for AnAction.update.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT }

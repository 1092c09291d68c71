// Stand-in for the host IDE's mapping of debugged script URLs to project files.
package com.intellij.javascript.debugger;

public interface DebuggableFileFinder {
}

// Stand-in for the host IDE's event of a process.
package com.intellij.execution.process;

public class ProcessEvent {
}

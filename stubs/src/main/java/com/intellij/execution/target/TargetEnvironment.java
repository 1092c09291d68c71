// Stand-in for the host IDE's environment (machine, container) a process runs in.
package com.intellij.execution.target;

public abstract class TargetEnvironment {
}

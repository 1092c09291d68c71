// Stand-in for the host IDE's result of starting a run configuration.
package com.intellij.execution;

public interface ExecutionResult {
}

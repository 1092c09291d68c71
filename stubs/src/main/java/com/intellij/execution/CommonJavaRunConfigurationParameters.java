// Stand-in for the host IDE's marker of run configurations that start a Java main class.
package com.intellij.execution;

public interface CommonJavaRunConfigurationParameters {
}

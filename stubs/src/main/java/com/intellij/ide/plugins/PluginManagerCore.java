// Stand-in for the host IDE's plug-in manager: only whether the IDE runs from its sources.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  public static boolean isRunningFromSources() {
    return Boolean.getBoolean("idea.is.running.from.sources");
  }
}

// Stand-in for the host Maven support's log.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.diagnostic.Logger;

public final class MavenLog {
  public static final Logger LOG = Logger.getInstance("Maven");
}

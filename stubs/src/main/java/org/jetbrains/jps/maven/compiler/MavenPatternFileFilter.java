// Stand-in for the build system's include/exclude filter of comma-separated Ant patterns.
package org.jetbrains.jps.maven.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.jetbrains.idea.maven.utils.MavenUtil;

/**
 * Accepts a path, with backslashes read as slashes, that matches an include pattern and no
 * exclude.
 */
public class MavenPatternFileFilter {
  private final List<Pattern> includes = new ArrayList<>();
  private final List<Pattern> excludes = new ArrayList<>();

  /** Null includes take every path. */
  public MavenPatternFileFilter(String includes, String excludes) {
    for (String each : (includes == null ? "**" : includes).split(",")) MavenUtil.collectPattern(each, this.includes);
    if (excludes != null) for (String each : excludes.split(",")) MavenUtil.collectPattern(each, this.excludes);
  }

  public boolean accept(String relativePath) {
    return MavenUtil.isIncluded(relativePath.replace('\\', '/'), includes, excludes);
  }
}

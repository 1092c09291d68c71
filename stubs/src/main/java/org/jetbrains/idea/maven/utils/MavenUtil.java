// Stand-in for the host Maven support's helpers: artifact names, Ant patterns, errors.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds artifact names and turns Ant patterns into regular expressions for include and exclude
 * checks.
 */
public final class MavenUtil {
  /** "web:war", or "web:war exploded". */
  public static String getArtifactName(String packaging, String moduleName, boolean exploded) {
    return moduleName + ":" + packaging + (exploded ? " exploded" : "");
  }

  public static String getEjbClientArtifactName(String moduleName, boolean exploded) {
    return getArtifactName("ejb-client", moduleName, exploded);
  }

  /** Ant pattern to regex: "**" any folders ("a/**" takes "a" too), "*" within a name, "?" one char. */
  public static void collectPattern(String text, List<Pattern> result) {
    String ant = text.trim();
    if (ant.isEmpty()) return;
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < ant.length(); ) {
      if (ant.startsWith("/**", i) && i + 3 == ant.length()) { regex.append("(/.*)?"); i += 3; }
      else if (ant.startsWith("**/", i)) { regex.append("(.*/)?"); i += 3; }
      else if (ant.startsWith("**", i)) { regex.append(".*"); i += 2; }
      else if (ant.charAt(i) == '*') { regex.append("[^/]*"); i++; }
      else if (ant.charAt(i) == '?') { regex.append("[^/]"); i++; }
      else {
        char c = ant.charAt(i++);
        if (!Character.isLetterOrDigit(c)) regex.append('\\');
        regex.append(c);
      }
    }
    result.add(Pattern.compile(regex.toString()));
  }

  public static boolean isIncluded(String name, List<Pattern> includes, List<Pattern> excludes) {
    return includes.stream().anyMatch(p -> p.matcher(name).matches()) && excludes.stream().noneMatch(p -> p.matcher(name).matches());
  }

  /**
   * Prints to standard error and ignores the project in this stub, where IntelliJ shows an error
   * notification.
   */
  public static void showError(Project project, String title, Throwable e) {
    System.err.println(title + ": " + e.getMessage());
  }

  public static boolean isMavenModule(Module module) {
    return MavenProjectsManager.getInstance(module.getProject()).findProject(module) != null;
  }

  /**
   * Runs the task at once in this stub, where IntelliJ may defer it until Maven support has
   * initialized the project.
   */
  public static void runWhenInitialized(Project project, Runnable runnable) {
    runnable.run();
  }
}

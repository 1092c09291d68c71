// Stand-in for the host IDE's logger: warnings and errors go to stderr, and error() never throws.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String category;

  protected Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger(cl.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  private boolean isDebugEnabled() {
    return Boolean.getBoolean("idea.log.debug");
  }

  public void debug(String message) {
    if (isDebugEnabled()) print("DEBUG", message, null);
  }

  public void debug(Throwable t) {
    if (isDebugEnabled()) print("DEBUG", null, t);
  }

  public void debug(String message, Throwable t) {
    if (isDebugEnabled()) print("DEBUG", message, t);
  }

  public void info(String message) {
    print("INFO", message, null);
  }

  public void info(Throwable t) {
    print("INFO", null, t);
  }

  public void warn(String message) {
    print("WARN", message, null);
  }

  public void warn(Throwable t) {
    print("WARN", null, t);
  }

  public void warn(String message, Throwable t) {
    print("WARN", message, t);
  }

  public void error(String message) {
    print("ERROR", message, null);
  }

  public void error(String message, Throwable t) {
    print("ERROR", message, t);
  }

  /**
   * Only the throwable's toString is printed, never its stack trace, whereas the platform logger
   * records the full trace.
   */
  private void print(String level, String message, Throwable t) {
    System.err.println("[" + level + "] " + category + ": " + (message != null ? message : String.valueOf(t)));
    if (t != null && message != null) System.err.println("  " + t);
  }
}

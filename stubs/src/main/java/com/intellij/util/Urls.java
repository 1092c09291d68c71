// Stand-in for the host IDE's URL factory.
package com.intellij.util;

public final class Urls {
  /** "scheme://authority/path" keeps its scheme; any other text is a path without one. */
  public static Url parse(String url) {
    int colon = url.indexOf("://");
    if (colon < 0) return new Plain("", url);
    String rest = url.substring(colon + 3);
    int slash = rest.indexOf('/');
    return new Plain(url.substring(0, colon), slash < 0 ? "" : rest.substring(slash), url);
  }

  public static Url newLocalFileUrl(String path) {
    String independent = path.replace('\\', '/');
    return new Plain("file", independent, "file://" + (independent.startsWith("/") ? "" : "/") + independent);
  }

  private record Plain(String getScheme, String getPath, String toExternalForm) implements Url {
    Plain(String scheme, String path) {
      this(scheme, path, path);
    }

    @Override
    public String toString() {
      return toExternalForm;
    }
  }
}

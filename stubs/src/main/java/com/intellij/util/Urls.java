// Stand-in for the host IDE's URL factory.
package com.intellij.util;

public final class Urls {
  public static Url parse(String url) {
    return new Plain(url);
  }

  public static Url newLocalFileUrl(String path) {
    String independent = path.replace('\\', '/');
    return new Plain("file://" + (independent.startsWith("/") ? "" : "/") + independent);
  }

  private record Plain(String toExternalForm) implements Url {
    @Override
    public String toString() {
      return toExternalForm;
    }
  }
}

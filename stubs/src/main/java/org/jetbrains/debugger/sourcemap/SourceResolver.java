// Stand-in for the host IDE's map from the sources of a source map to the URLs they stand for.
package org.jetbrains.debugger.sourcemap;

import com.intellij.util.Url;

import java.util.List;

public class SourceResolver {
  private final List<String> myRawSources;
  private final List<Url> myCanonicalizedUrls;

  public SourceResolver(List<String> rawSources, List<Url> canonicalizedUrls) {
    myRawSources = rawSources;
    myCanonicalizedUrls = canonicalizedUrls;
  }

  public List<String> getRawSources() {
    return myRawSources;
  }

  public List<Url> getCanonicalizedUrls() {
    return myCanonicalizedUrls;
  }
}

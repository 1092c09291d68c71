// Stand-in for the host IDE's JavaScript debug process: the session, the file finder and the
// default reading of source maps.
package com.intellij.javascript.debugger;

import com.intellij.execution.ExecutionResult;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.connection.RemoteVmConnection;
import org.jetbrains.debugger.sourcemap.SourceResolver;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptDebugProcess {
  private final XDebugSession mySession;
  private final DebuggableFileFinder myFinder;

  protected JavaScriptDebugProcess(XDebugSession session, DebuggableFileFinder finder, RemoteVmConnection<?> connection,
                                   @Nullable ExecutionResult executionResult) {
    mySession = session;
    myFinder = finder;
  }

  public XDebugSession getSession() {
    return mySession;
  }

  public DebuggableFileFinder getFinder() {
    return myFinder;
  }

  /** The default: a source URL with a scheme stands for itself, any other is resolved against the map's base URL. */
  public SourceResolver createSourceMapSourceResolver(List<String> sourceUrls, @Nullable List<String> sourceContents, Url baseUrl,
                                                     boolean baseUrlIsFile, @Nullable Script script, boolean resolveFileBySourceUrl) {
    String base = baseUrl.toExternalForm();
    if (baseUrlIsFile) base = base.substring(0, base.lastIndexOf('/') + 1);
    else if (!base.endsWith("/")) base += "/";
    List<Url> urls = new ArrayList<>();
    for (String sourceUrl : sourceUrls) {
      urls.add(Urls.parse(sourceUrl.contains("://") ? sourceUrl : base + sourceUrl));
    }
    return new SourceResolver(sourceUrls, urls);
  }
}

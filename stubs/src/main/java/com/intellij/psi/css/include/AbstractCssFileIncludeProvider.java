// Stand-in for the host IDE's include index of stylesheets: finds the @import, @use and @forward
// targets in a file's text and hands each to the language's addImports.
package com.intellij.psi.css.include;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.include.FileIncludeInfo;
import com.intellij.psi.impl.include.FileIncludeProvider;
import com.intellij.util.indexing.FileContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractCssFileIncludeProvider extends FileIncludeProvider {
  private static final String STRING = "(?:\"[^\"\\n]*\"|'[^'\\n]*')";
  private static final Pattern QUOTED = Pattern.compile("@(?:import|use|forward)\\s+(" + STRING + "(?:\\s*,\\s*" + STRING + ")*)");
  /** Indented Sass also allows @import of unquoted names up to the end of the line. */
  private static final Pattern UNQUOTED = Pattern.compile("@import[ \\t]+([^\"'\\s;][^\\n;]*)");

  protected abstract void addImports(List<FileIncludeInfo> result, VirtualFile hostFile, String hostFileExt,
                                     String importUri, String importUriExt);

  protected abstract Language getLanguage();

  @Override
  public FileIncludeInfo[] getIncludeInfos(FileContent content) {
    VirtualFile file = content.getFile();
    String text = content.getContentAsText().toString();
    String hostExt = file.getExtension() == null ? "" : file.getExtension();
    List<String> uris = new ArrayList<>();
    Matcher quoted = QUOTED.matcher(text);
    while (quoted.find()) {
      for (String uri : quoted.group(1).split("\\s*,\\s*")) uris.add(uri.substring(1, uri.length() - 1));
    }
    if ("sass".equalsIgnoreCase(hostExt)) {
      Matcher unquoted = UNQUOTED.matcher(text);
      while (unquoted.find()) {
        for (String uri : unquoted.group(1).split(",")) uris.add(uri.trim());
      }
    }
    List<FileIncludeInfo> result = new ArrayList<>();
    for (String uri : uris) {
      if (uri.isEmpty() || uri.startsWith("url(") || uri.matches("(?i)(https?:)?//.*") || uri.endsWith(".css")) continue;
      String name = uri.substring(uri.lastIndexOf('/') + 1);
      addImports(result, file, hostExt, uri, name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
    }
    return result.toArray(new FileIncludeInfo[0]);
  }
}

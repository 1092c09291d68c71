// Stand-in for the host IDE's splitting of a parameter string: whitespace outside double quotes
// ends an argument; the quotes stay in it.
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  public static String[] parseToArray(String string) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    for (char c : string.toCharArray()) {
      if (c == '"') quoted = !quoted;
      if (Character.isWhitespace(c) && !quoted) {
        if (current.length() > 0) result.add(current.toString());
        current.setLength(0);
      }
      else current.append(c);
    }
    if (current.length() > 0) result.add(current.toString());
    return result.toArray(new String[0]);
  }
}

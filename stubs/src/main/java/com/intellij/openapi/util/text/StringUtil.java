// Stand-in for the host IDE's string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

  public static boolean isNotEmpty(String s) { return !isEmpty(s); }

  public static String join(String[] strings, String separator) { return String.join(separator, strings); }

  public static String replaceChar(String s, char from, char to) { return s.replace(from, to); }

  /** Removes one occurrence of the suffix. */
  public static String trimEnd(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String escapeStringCharacters(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
  }

  public static String convertLineSeparators(String text, String newSeparator) {
    return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", newSeparator);
  }
}

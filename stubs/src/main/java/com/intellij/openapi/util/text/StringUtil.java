// Stand-in for the host IDE's string helpers.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static String notNullize(String s, String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static boolean startsWithChar(CharSequence s, char c) {
    return s != null && s.length() > 0 && s.charAt(0) == c;
  }

  public static boolean endsWithChar(CharSequence s, char c) {
    return s != null && s.length() > 0 && s.charAt(s.length() - 1) == c;
  }

  public static boolean equals(String a, String b) {
    return Objects.equals(a, b);
  }

  /** The non-empty parts between the separators. */
  public static List<String> split(String s, String separator) {
    List<String> result = new ArrayList<>();
    for (String each : s.split(java.util.regex.Pattern.quote(separator))) if (!each.isEmpty()) result.add(each);
    return result;
  }

  public static String join(Collection<?> items, String separator) {
    return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
  }

  public static String capitalize(String s) {
    return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static String decapitalize(String s) {
    return isEmpty(s) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  /** English plural to singular for the simple forms: "includes" gives "include", "classes" "class". */
  public static String unpluralize(String s) {
    if (s.endsWith("sses") || s.endsWith("shes") || s.endsWith("ches") || s.endsWith("xes")) return s.substring(0, s.length() - 2);
    if (s.endsWith("ies")) return s.substring(0, s.length() - 3) + "y";
    return s.endsWith("s") ? s.substring(0, s.length() - 1) : s;
  }

  public static String substringBefore(String s, String subString) {
    int i = s.indexOf(subString);
    return i < 0 ? null : s.substring(0, i);
  }

  public static String convertLineSeparators(String s) {
    return convertLineSeparators(s, "\n");
  }

  public static String convertLineSeparators(String s, String separator) {
    return s.replace("\r\n", "\n").replace('\r', '\n').replace("\n", separator);
  }

  public static String join(String[] strings, String separator) {
    return String.join(separator, strings);
  }

  public static String replaceChar(String s, char from, char to) {
    return s.replace(from, to);
  }

  /** Removes one occurrence of the suffix. */
  public static String trimEnd(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String escapeStringCharacters(String s) {
    // Only backslash, double quote, newline, carriage return and tab are escaped here; the IDE
    // also escapes backspace, form feed and other control characters as unicode escapes.
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
  }
}

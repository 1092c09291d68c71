// Stand-in for the host Maven support's lookups in plugin configuration by dot-separated path.
package org.jetbrains.idea.maven.utils;

import java.util.List;
import org.jdom.Element;

public final class MavenJDOMUtil {
  public static Element findChildByPath(Element element, String path) {
    for (String name : path.split("\\.")) {
      if (element == null) return null;
      element = element.getChild(name);
    }
    return element;
  }

  /** The trimmed text at the path; null when missing or empty. */
  public static String findChildValueByPath(Element element, String path) {
    return findChildValueByPath(element, path, null);
  }

  public static String findChildValueByPath(Element element, String path, String defaultValue) {
    Element child = findChildByPath(element, path);
    String value = child == null ? null : child.getTextTrim();
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  @SuppressWarnings("unchecked")
  public static List<Element> findChildrenByPath(Element element, String path, String subPath) {
    Element parent = findChildByPath(element, path);
    return parent == null ? List.of() : parent.getChildren(subPath);
  }
}

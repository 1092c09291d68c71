// Stand-in for the host build model's container of an element's children, one per role.
package org.jetbrains.jps.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class JpsElementContainer {
  private final Map<JpsElementChildRole<?>, JpsElement> myChildren = new LinkedHashMap<>();

  public JpsElementContainer() {
  }

  /** A container holding the same children as the original. */
  public JpsElementContainer(JpsElementContainer original) {
    myChildren.putAll(original.myChildren);
  }

  @SuppressWarnings("unchecked")
  public <T extends JpsElement> T getChild(JpsElementChildRole<T> role) {
    return (T)myChildren.get(role);
  }

  public <T extends JpsElement> T setChild(JpsElementChildRole<T> role, T child) {
    myChildren.put(role, child);
    return child;
  }
}

// Stand-in for the host build model's role of a child element; roles compare by identity.
package org.jetbrains.jps.model;

public class JpsElementChildRole<T extends JpsElement> {
  protected JpsElementChildRole(String debugName) {
  }
}

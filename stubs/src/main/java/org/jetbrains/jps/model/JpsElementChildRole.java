// Stand-in for the host build model's role of a child element; roles compare by identity.
package org.jetbrains.jps.model;

public class JpsElementChildRole<T extends JpsElement> {
  private final String myDebugName;

  protected JpsElementChildRole(String debugName) {
    myDebugName = debugName;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}

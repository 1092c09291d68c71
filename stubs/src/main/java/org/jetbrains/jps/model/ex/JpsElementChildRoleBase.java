// Stand-in for the host build model's plain child role.
package org.jetbrains.jps.model.ex;

import org.jetbrains.jps.model.JpsElement;
import org.jetbrains.jps.model.JpsElementChildRole;

/**
 * Each create call makes a new, distinct role.
 */
public class JpsElementChildRoleBase<T extends JpsElement> extends JpsElementChildRole<T> {
  private JpsElementChildRoleBase(String debugName) {
    super(debugName);
  }

  public static <T extends JpsElement> JpsElementChildRoleBase<T> create(String debugName) {
    return new JpsElementChildRoleBase<>(debugName);
  }
}

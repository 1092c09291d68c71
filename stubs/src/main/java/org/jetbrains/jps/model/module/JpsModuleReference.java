// Stand-in for the host build model's reference to a module by name.
package org.jetbrains.jps.model.module;

import org.jetbrains.jps.model.JpsElement;

public interface JpsModuleReference extends JpsElement {
  /** The module, or null when no module of the project has the name. */
  JpsModule resolve();
}

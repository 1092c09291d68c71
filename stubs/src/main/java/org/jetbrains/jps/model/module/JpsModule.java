// Stand-in for the host build model's module.
package org.jetbrains.jps.model.module;

import org.jetbrains.jps.model.JpsElement;
import org.jetbrains.jps.model.JpsElementContainer;

public interface JpsModule extends JpsElement {
  String getName();

  JpsElementContainer getContainer();
}

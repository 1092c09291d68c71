// Stand-in for the host build model's element of an artifact layout.
package org.jetbrains.jps.model.artifact.elements;

import org.jetbrains.jps.model.JpsElement;

public interface JpsPackagingElement extends JpsElement {
}

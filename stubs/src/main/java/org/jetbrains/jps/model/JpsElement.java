// Stand-in for the host build model's element.
package org.jetbrains.jps.model;

public interface JpsElement {
}

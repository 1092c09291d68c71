// Stand-in for the host build model's packaging element that expands into other elements.
package org.jetbrains.jps.model.artifact.elements.ex;

import org.jetbrains.jps.model.JpsElementContainer;
import org.jetbrains.jps.model.artifact.elements.JpsPackagingElement;

import java.util.List;

public abstract class JpsComplexPackagingElementBase<Self extends JpsComplexPackagingElementBase<Self>> implements JpsPackagingElement {
  protected final JpsElementContainer myContainer;

  protected JpsComplexPackagingElementBase() {
    myContainer = new JpsElementContainer();
  }

  protected JpsComplexPackagingElementBase(Self original) {
    myContainer = new JpsElementContainer(original.myContainer);
  }

  public abstract Self createElementCopy();

  /** The elements this one stands for when the artifact is built. */
  public abstract List<JpsPackagingElement> getSubstitution();
}

// Stand-in for the host IDE's manipulators, registered by element class as language plug-ins do.
package com.intellij.psi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ElementManipulators {
  private static final Map<Class<?>, ElementManipulator<?>> manipulators = new ConcurrentHashMap<>();

  public static <T extends PsiElement> void register(Class<T> elementClass, ElementManipulator<T> manipulator) {
    manipulators.put(elementClass, manipulator);
  }

  /** The manipulator of the element's own class or nearest superclass, else of a type it implements. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T handleContentChange(T element, String newContent) {
    for (Class<?> c = element.getClass(); c != null; c = c.getSuperclass()) {
      ElementManipulator<?> manipulator = manipulators.get(c);
      if (manipulator != null) return ((ElementManipulator<T>)manipulator).handleContentChange(element, newContent);
    }
    for (Map.Entry<Class<?>, ElementManipulator<?>> entry : manipulators.entrySet()) {
      if (entry.getKey().isInstance(element)) return ((ElementManipulator<T>)entry.getValue()).handleContentChange(element, newContent);
    }
    throw new IllegalStateException("No manipulator for " + element);
  }
}

// Stand-in for the host IDE's layout element with children (directory, archive, artifact root).
package com.intellij.packaging.elements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds an ordered list of child layout elements, merges equal children when one is added, and
 * copies the whole subtree in copy().
 */
public abstract class CompositePackagingElement<S> extends PackagingElement<S> {
  private final String kind;
  private String name;
  private ArrayList<PackagingElement<?>> children = new ArrayList<>();

  protected CompositePackagingElement(String kind, String name) {
    this.kind = kind;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  protected void setName(String name) {
    this.name = name;
  }

  public List<PackagingElement<?>> getChildren() {
    return Collections.unmodifiableList(children);
  }

  /** Adds the element unless an equal one is there; an equal composite gets the element's children. */
  @SuppressWarnings("unchecked")
  public <T extends PackagingElement<?>> T addOrFindChild(T child) {
    for (PackagingElement<?> each : children) {
      // Equality in this stub means the same class and the same toString, so two archives match by
      // file name alone, unlike the IDE, which compares each element type's own properties.
      if (each.isEqualTo(child)) {
        if (each instanceof CompositePackagingElement<?> composite && child instanceof CompositePackagingElement<?> added) {
          composite.addOrFindChildren(added.getChildren());
        }
        return (T)each;
      }
    }
    children.add(child);
    return child;
  }

  public List<PackagingElement<?>> addOrFindChildren(Collection<? extends PackagingElement<?>> elements) {
    List<PackagingElement<?>> result = new ArrayList<>();
    for (PackagingElement<?> each : new ArrayList<>(elements)) {
      result.add(addOrFindChild(each));
    }
    return result;
  }

  public void removeAllChildren() {
    children.clear();
  }

  public void removeChild(PackagingElement<?> child) {
    children.remove(child);
  }

  public void removeChildren(Collection<? extends PackagingElement<?>> elements) {
    children.removeAll(elements);
  }

  /** Swaps the child at index with its neighbour in the direction; nothing when out of range. */
  public void moveChild(int index, int direction) {
    int target = index + direction;
    if (index < 0 || index >= children.size() || target < 0 || target >= children.size()) return;
    Collections.swap(children, index, target);
  }

  public CompositePackagingElement<?> findCompositeChild(String name) {
    for (PackagingElement<?> each : children) {
      if (each instanceof CompositePackagingElement<?> composite && name.equals(composite.getName())) return composite;
    }
    return null;
  }

  @Override
  public PackagingElement<S> copy() {
    CompositePackagingElement<S> copy = (CompositePackagingElement<S>)super.copy();
    copy.children = new ArrayList<>();
    for (PackagingElement<?> each : children) copy.children.add(each.copy());
    return copy;
  }

  @Override
  public void print(StringBuilder out, String indent) {
    super.print(out, indent);
    for (PackagingElement<?> each : children) each.print(out, indent + "  ");
  }

  @Override
  public String toString() {
    return name == null ? kind : kind + " " + name;
  }
}

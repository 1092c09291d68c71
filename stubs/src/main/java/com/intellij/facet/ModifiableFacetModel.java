// Stand-in for the host IDE's editable set of a module's facets, made live by commit().
package com.intellij.facet;

import java.util.ArrayList;
import java.util.List;

public class ModifiableFacetModel {
  private final FacetManager manager;
  private final List<Facet<?>> added = new ArrayList<>();
  private final List<Facet<?>> removed = new ArrayList<>();

  ModifiableFacetModel(FacetManager manager) {
    this.manager = manager;
  }

  public void addFacet(Facet<?> facet) {
    added.add(facet);
  }

  public void removeFacet(Facet<?> facet) {
    removed.add(facet);
  }

  public void commit() {
    removed.forEach(manager::remove);
    added.forEach(manager::add);
    added.clear();
    removed.clear();
  }
}

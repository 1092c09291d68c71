// Stand-in for the host IDE's facets of a module (a module service).
package com.intellij.facet;

import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacetManager {
  private final Module module;
  private final List<Facet<?>> facets = new CopyOnWriteArrayList<>();

  public FacetManager(Module module) {
    this.module = module;
  }

  public static FacetManager getInstance(Module module) {
    return module.getService(FacetManager.class);
  }

  public List<Facet<?>> getAllFacets() {
    return List.copyOf(facets);
  }

  /** A copy: callers may delete facets while going through it. */
  @SuppressWarnings("unchecked")
  public <F extends Facet<?>> Collection<F> getFacetsByType(FacetTypeId<F> typeId) {
    List<F> result = new ArrayList<>();
    for (Facet<?> facet : facets) if (facet.getType().getId() == typeId) result.add((F)facet);
    return result;
  }

  /** A new facet of the module, not yet added: a modifiable model's commit adds it. */
  public <F extends Facet<?>, C extends FacetConfiguration> F createFacet(FacetType<F, C> type, String name, C configuration, Facet<?> underlyingFacet) {
    return type.createFacet(module, name, configuration, underlyingFacet);
  }

  public ModifiableFacetModel createModifiableModel() {
    return new ModifiableFacetModel(this);
  }

  void add(Facet<?> facet) {
    facets.add(facet);
  }

  void remove(Facet<?> facet) {
    facets.remove(facet);
  }
}

// Stand-in for the host IDE's facet: a named, typed part of a module with its settings.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

public class Facet<C extends FacetConfiguration> {
  private final FacetType<?, ?> type;
  private final Module module;
  private final String name;
  private final C configuration;

  public Facet(FacetType<?, ?> type, Module module, String name, C configuration) {
    this.type = type;
    this.module = module;
    this.name = name;
    this.configuration = configuration;
  }

  public FacetType<?, ?> getType() {
    return type;
  }

  public Module getModule() {
    return module;
  }

  public String getName() {
    return name;
  }

  public C getConfiguration() {
    return configuration;
  }
}

// Stand-in for the host IDE's facet helpers.
package com.intellij.facet.impl;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.ModifiableFacetModel;

public final class FacetUtil {
  /** Removes the facet from its module. */
  public static void deleteFacet(Facet<?> facet) {
    ModifiableFacetModel model = FacetManager.getInstance(facet.getModule()).createModifiableModel();
    model.removeFacet(facet);
    model.commit();
  }
}

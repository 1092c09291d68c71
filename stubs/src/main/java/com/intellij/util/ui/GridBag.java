// Stand-in for the host IDE's fluent GridBagConstraints with per-column defaults.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

public class GridBag extends GridBagConstraints {
  private final Map<Integer, Integer> defaultAnchors = new HashMap<>();
  private Insets defaultInsets;
  private Integer defaultFill;

  public GridBag() {
    gridx = -1;
    gridy = -1;
  }

  public GridBag setDefaultAnchor(int column, int anchor) {
    defaultAnchors.put(column, anchor);
    return this;
  }

  public GridBag setDefaultInsets(int top, int left, int bottom, int right) {
    defaultInsets = new Insets(top, left, bottom, right);
    return this;
  }

  public GridBag setDefaultFill(int fill) {
    defaultFill = fill;
    return this;
  }

  public GridBag nextLine() {
    gridy++;
    gridx = -1;
    return defaults(0);
  }

  public GridBag next() {
    gridx++;
    weightx = 0;
    gridwidth = 1;
    return defaults(gridx);
  }

  private GridBag defaults(int column) {
    anchor = defaultAnchors.getOrDefault(column, CENTER);
    insets = defaultInsets != null ? (Insets)defaultInsets.clone() : new Insets(0, 0, 0, 0);
    fill = defaultFill != null ? defaultFill : NONE;
    return this;
  }

  public GridBag weightx(double weight) {
    weightx = weight;
    return this;
  }

  public GridBag anchor(int anchor) {
    this.anchor = anchor;
    return this;
  }

  public GridBag coverLine() {
    gridwidth = REMAINDER;
    return this;
  }
}

// Stand-in for the host IDE's thin splitter: a split pane whose first pane starts at the given share.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class OnePixelSplitter extends JSplitPane {
  private final float proportion;
  private boolean placed;

  public OnePixelSplitter(boolean vertical, float proportion) {
    super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
    this.proportion = proportion;
    setResizeWeight(proportion);
    // The real splitter draws a one-pixel divider; this one is three pixels wide.
    setDividerSize(3);
  }

  @Override
  public void doLayout() {
    int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
    if (!placed && size > 0) {
      placed = true;
      setDividerLocation((int)(size * proportion));
    }
    super.doLayout();
  }

  public JComponent getFirstComponent() {
    return (JComponent)getLeftComponent();
  }

  public void setFirstComponent(JComponent component) {
    setLeftComponent(component);
  }

  public JComponent getSecondComponent() {
    return (JComponent)getRightComponent();
  }

  public void setSecondComponent(JComponent component) {
    setRightComponent(component);
  }
}

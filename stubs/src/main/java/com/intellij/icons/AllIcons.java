// Stand-in for the host IDE's icon set: blank placeholders.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class AllIcons {
  public static final class Actions {
    public static final Icon Commit = EmptyIcon.ICON_16;
    public static final Icon Refresh = EmptyIcon.ICON_16;
  }

  public static final class Nodes {
    public static final Icon Module = EmptyIcon.ICON_16;
  }
}

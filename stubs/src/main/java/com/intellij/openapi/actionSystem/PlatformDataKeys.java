// Stand-in for the host IDE's platform data keys (older name of the core ones, plus UI keys).
package com.intellij.openapi.actionSystem;

import com.intellij.ide.TreeExpander;

public class PlatformDataKeys extends PlatformCoreDataKeys {
  public static final DataKey<TreeExpander> TREE_EXPANDER = DataKey.create("treeExpander");
}
